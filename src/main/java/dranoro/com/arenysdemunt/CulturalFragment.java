/*
 * Shows the events of category 1 for the saved city as rows in a table. onCreate reads CITYID from
 * the same "MyPrefs" file that ConditionActivity fills. onCreateView starts Loader, which posts a
 * search_by_category request off the main thread and hands the raw reply text to getData in
 * onPostExecute. getData parses status, message and result, then inflates one list view per event,
 * and tapping its button or body opens EventDetails with that event's id. getData builds into the
 * table and frame layouts that onActivityCreated looks up.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CulturalFragment extends Fragment implements GetResponse {

    TableLayout mTableLayout;
    FrameLayout mFrameLayout;
    ProgressDialog dialog;
    String sCityId;
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs";


    public CulturalFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // An empty string is the fallback when no city was stored. That empty value is then sent
        // as city_id.
        sCityId = sharedPreferences.getString("CITYID", "");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cultural, container, false);

        // The request is started each time the view is created. Its reply is handled later, on the
        // main thread, in onPostExecute.
        new Loader().execute();


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTableLayout = (TableLayout) getView().findViewById(R.id.table_cultural_eventlist);
        mFrameLayout = (FrameLayout) getView().findViewById(R.id.fl_cultural);



    }




    class Loader extends AsyncTask<Void, Void, Void> {

        HttpClient httpclient;
        HttpGet httpGet;
        HttpPost httpPost;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        String result = "";

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                httpclient = new DefaultHttpClient();
                // The URL is Url.event with "search_by_category" appended, and cat_id is fixed to
                // "1", so this fragment only ever asks for that category.
                httpPost = new HttpPost(Url.event + "search_by_category");
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                multipartEntity.addPart("city_id", new StringBody(sCityId));
                multipartEntity.addPart("cat_id", new StringBody("1"));
                httpPost.setEntity(multipartEntity);
                httpResponse = httpclient.execute(httpPost);
                InputStream in = httpResponse.getEntity().getContent();
                if (in != null) {
                    //converting response to string
                    result = convertInputStreamToString(in);
                } else {
                    result = "Did not work!";
                }
                System.out.println("return data in CulturalFragment: " + result);

            } catch (Exception e) {
                // On any failure the exception is only printed and result stays "", which getData
                // later rejects.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // A fragment detached before the reply (its screen left or rotated) has no activity to
            // build rows in, and its dialog went with that activity's window.
            if (getActivity() == null)
                return;
            if(dialog != null){
                dialog.dismiss();
            }
            // Runs even when the request failed. Then result is "", the JSONObject constructor
            // throws, and the catch in getData logs it and toasts the failure.
            getData(result);
        }

    }

    /**
     * Works the same way as in ConditionActivity: lines are joined without line breaks and the
     * stream is closed.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        //Show Result value
        System.out.println("result :" + result);
        return result;

    }


    @Override
    public void getData(String result) {
        try {
            // The reply must be an object with an int status and a string message. Anything else
            // throws JSONException and ends in the failure toast.
            JSONObject jsonrootobject = new JSONObject(result);
            int status = jsonrootobject.getInt("status");
            String message				= jsonrootobject.getString("message");

            // Any status other than 1 shows the server's message in a toast, and no rows are
            // built.
            if (status == 1) {

                // getString returns the JSON text even when result is an array rather than a
                // string, so both forms parse in the next line.
                String json                = jsonrootobject.getString("result");
                JSONArray jsonarray        = new JSONArray(json);

                // An empty array shows a centred "Sorry No Data Here" in the frame layout instead
                // of any rows.
                if (jsonarray.length() != 0) {

                    for (int i = 0; i < jsonarray.length(); i++) {

                        // A missing key in any event throws and ends the loop. Rows already added
                        // stay visible and the failure toast is shown.
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        //event list
                        final String sId                        = jsonobject.getString("event_id");
                        String sTitle                    = jsonobject.getString("event_title");
                        String sStartDate                = jsonobject.getString("event_start_date");
                        String sStartTime                = jsonobject.getString("event_start_time");
                        String sEndDate                  = jsonobject.getString("event_end_date");
                        String sEndTime                  = jsonobject.getString("event_end_time");
                        String sDescription              = jsonobject.getString("event_details");
                        String sThumbnail                = jsonobject.getString("event_photo");
                        String sClubName                 = jsonobject.getString("club_name");


                        String sDateTime = sStartDate + "-" + sEndDate + "|" + sStartTime + "-" + sEndTime;

                        TableRow tableRow				= new TableRow(getActivity());
                        tableRow.setLayoutParams(new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT));

                        // Inflated without a parent and added straight to the table below, so each
                        // event is one child of the table.
                        View view 				        = getActivity().getLayoutInflater().inflate(R.layout.event_calegory_list, null);

                        Button mBttnMore = (Button) view.findViewById(R.id.bttn_more);
                        RelativeLayout mRlEventList = (RelativeLayout) view.findViewById(R.id.rl_event_list);
                        MyTextView mTvEvent         = (MyTextView) view.findViewById(R.id.tv_event);
                        MyTextView mTvClub          = (MyTextView) view.findViewById(R.id.tv_club);
                        MyTextView mTvDate          = (MyTextView) view.findViewById(R.id.tv_event_date);
                        MyTextView mTvDateValue     = (MyTextView) view.findViewById(R.id.tv_event_datevalue);
                        MyTextView mTvDescription   = (MyTextView) view.findViewById(R.id.tv_description);
                        ImageView mIvThumbnail      = (ImageView) view.findViewById(R.id.iv_event_pic);
                        RelativeLayout rlBorderLine = (RelativeLayout) view.findViewById(R.id.rl_borderline);

                        // An empty field hides its view rather than showing a blank line, and the
                        // same rule applies to date, description and club below.
                        if (sTitle.equals("")) {
                            mTvEvent.setVisibility(View.GONE);
                        } else {
                            mTvEvent.setVisibility(View.VISIBLE);
                            mTvEvent.setText(sTitle);
                        }


                        // Only the start date is displayed. An empty start date hides both the
                        // label and the value.
                        if (sStartDate.equals("")) {
                            mTvDate.setVisibility(View.GONE);
                            mTvDateValue.setVisibility(View.GONE);
                        }else {
                            mTvDate.setVisibility(View.VISIBLE);
                            mTvDateValue.setVisibility(View.VISIBLE);
                            mTvDateValue.setText(sStartDate);
                        }

                        if (sDescription.equals("")) {
                            mTvDescription.setVisibility(View.GONE);
                        }else {
                            mTvDescription.setVisibility(View.VISIBLE);
                            mTvDescription.setText(sDescription);
                        }

                        if (sClubName.equals("")) {
                            mTvClub.setVisibility(View.GONE);
                        }else {
                            mTvClub.setVisibility(View.VISIBLE);
                            mTvClub.setText(sClubName);
                        }

                        // A new ImageLoader is made for each row, loading the thumbnail URL into
                        // that row's image.
                        new ImageLoader(getContext()).DisplayImage(sThumbnail, mIvThumbnail);

                        // The More button and the whole row body open the same EventDetails screen
                        // with this event's id.
                        mBttnMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(), EventDetails.class);
                                i.putExtra("EVENTID", sId);
                                startActivity(i);
                            }
                        });

                        mRlEventList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(), EventDetails.class);
                                i.putExtra("EVENTID", sId);
                                startActivity(i);
                            }
                        });

                        mTableLayout.addView(view);

                    }

                } else {
                    // Black text, size 20, centred.
                    int color = Color.parseColor("#000000");
                    TextView tvEmpty = new TextView(getActivity());
                    tvEmpty.setText("Sorry No Data Here");
                    tvEmpty.setTextColor(color);
                    tvEmpty.setTextSize(20);
                    tvEmpty.setGravity(Gravity.CENTER);
                    mFrameLayout.addView(tvEmpty);
                }


            } else {
                Toast.makeText(getActivity(), " "+message, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached for malformed or empty replies, including a failed request, where result is
            // "".
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
