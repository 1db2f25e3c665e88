/*
 * Lists events of one category for the city saved in shared preferences, inside a fragment.
 * onCreate reads CITYID, onCreateView starts Loader, and onActivityCreated finds the table and
 * frame that getData later fills. Loader posts key, city_id and cat_id "1" as multipart form data
 * to the event search endpoint off the main thread, then hands the raw reply to getData on the
 * main thread. getData turns each event in a successful reply into a tappable row that opens
 * EventDetails with that event's id. For an empty list it shows a centered notice; otherwise it
 * toasts the server message or a generic failure.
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

public class InfantilFragment extends Fragment implements GetResponse{


    /**
     * Same file name as Mayor's constant, so both screens read the CITYID value stored under it.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    TableLayout mTableLayout;
    FrameLayout mFrameLayout;
    /**
     * Dismissed in Loader.onPostExecute only when it is not null.
     */
    ProgressDialog dialog;
    SharedPreferences sharedPreferences;
    /**
     * Empty when no CITYID is stored, and that empty value is still sent as city_id.
     */
    String sCityId;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences=getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedPreferences.getString("CITYID","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_infantil, container, false);

        // Sends one request each time the view is created, so a recreated view sends a new one.
        new Loader().execute();
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Looked up here because getView() only returns the view after onCreateView has returned.
        // getData needs both fields when the reply arrives.
        mTableLayout=(TableLayout)getView().findViewById(R.id.table_infantil_eventlist);
        mFrameLayout=(FrameLayout)getView().findViewById(R.id.fl_infantil);
    }


    /**
     * Sends the request off the main thread. If anything throws, result stays "". getData then
     * cannot parse it, so no rows are shown and the failure is toasted.
     */
    class Loader extends AsyncTask<Void, Void, Void> {

        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;

        String result = "";

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Create a new HttpClient and Post Header

                httpclient = new DefaultHttpClient();
                // Url.event gives the base, and the endpoint name is appended to it.
                httpPost = new HttpPost(Url.event + "search_by_category");

                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id",new StringBody(sCityId));
                // The category is fixed at 1, so this fragment only ever asks for that category.
                reqEntity.addPart("cat_id",new StringBody("1"));

                httpPost.setEntity(reqEntity);

                // Execute HTTP Post Request
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();


                // A null stream sets text that is not JSON, so getData ends in the request_failed
                // toast.
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";
                System.out.println("return data in InfantilFragment: " + result);
            } catch (Exception e) {

                System.out.println("InputStream : "+e.getLocalizedMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // A fragment detached before the reply (its screen left or rotated) has no activity to
            // build rows in, and its dialog went with that activity's window.
            if (getActivity() == null)
                return;
            if (dialog != null)
                dialog.dismiss();
            getData(result);

        }
    }

    /**
     * Reads the stream line by line and joins the lines with nothing between them. For example, a
     * reply of "{"a":" then "1}" on two lines becomes "{"a":1}". The stream is closed after the
     * last line is read.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();

        System.out.println("result :" + result);
        return result;
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            // message is read before status is checked, so a reply without it fails even when
            // status is 1.
            String message = jsonObject.getString("message");
            if (status == 1) {
                // The result value is read as text and parsed again as an array. An empty array
                // takes the else branch and shows the notice.
                String resultjson = jsonObject.getString("result");
                JSONArray resultJsonArray = new JSONArray(resultjson);
                if (resultJsonArray.length() != 0) {
                    for (int i = 0; i < resultJsonArray.length(); i++) {
                        // Every key read below must exist in each entry. Otherwise getString
                        // throws, and that entry and all after it are skipped.
                        JSONObject resultobject = resultJsonArray.getJSONObject(i);
                        // Final so both click listeners can capture it, which gives each row its
                        // own event's id.
                        final String sId = resultobject.getString("event_id");
                        String sEventTitle = resultobject.getString("event_title");
                        String sStartdate = resultobject.getString("event_start_date");
                        String sStartime = resultobject.getString("event_start_time");
                        String sEnddate = resultobject.getString("event_end_date");
                        String sEndTime = resultobject.getString("event_end_time");
                        String sDescription = resultobject.getString("event_details");
                        String sImage = resultobject.getString("event_photo");
                        String sClubName = resultobject.getString("club_name");

                        String sDt = sStartdate+"-"+sEnddate+"|"+sStartime+"-"+sEndTime;
                        TableRow tableRow = new TableRow(getActivity());
                        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                        View rowView = getActivity().getLayoutInflater().inflate(R.layout.event_calegory_list, null);
                        Button bMore = (Button) rowView.findViewById(R.id.bttn_more);
                        RelativeLayout rl=(RelativeLayout) rowView.findViewById(R.id.rl_event_list);
                        MyTextView tvEventName = (MyTextView) rowView.findViewById(R.id.tv_event);

                        MyTextView tvClubName = (MyTextView) rowView.findViewById(R.id.tv_club);
                        MyTextView tvdateLabel = (MyTextView) rowView.findViewById(R.id.tv_event_date);
                        MyTextView tvDatevalue = (MyTextView) rowView.findViewById(R.id.tv_event_datevalue);

                        MyTextView tvDescription = (MyTextView) rowView.findViewById(R.id.tv_description);
                        ImageView imageView = (ImageView) rowView.findViewById(R.id.iv_event_pic);

                        // Each optional text hides its view when empty, so the row takes no space
                        // for it.
                        if (sEventTitle.equals("")) {
                            tvEventName.setVisibility(View.GONE);
                        } else {
                            tvEventName.setVisibility(View.VISIBLE);
                            tvEventName.setText(sEventTitle);
                        }
                        // The date row shows only the start date. An empty start date hides both
                        // the label and the value, whatever the end date is.
                        if (sStartdate.equals("")) {
                            tvdateLabel.setVisibility(View.GONE);
                            tvDatevalue.setVisibility(View.GONE);
                        } else {
                            tvdateLabel.setVisibility(View.VISIBLE);
                            tvDatevalue.setVisibility(View.VISIBLE);
                            tvDatevalue.setText(sStartdate);
                        }
                        if (sDescription.equals("")) {
                            tvDescription.setVisibility(View.GONE);
                        } else {
                            tvDescription.setVisibility(View.VISIBLE);
                            tvDescription.setText(sDescription);
                        }
                        if (sClubName.equals("")) {
                            tvClubName.setVisibility(View.GONE);
                        } else {
                            tvClubName.setVisibility(View.VISIBLE);
                            tvClubName.setText(sClubName);
                        }
                        // A new ImageLoader is made for each row and given the photo value exactly
                        // as the reply sends it.
                        ImageLoader mLoader = new ImageLoader(getContext());
                        mLoader.DisplayImage(sImage, imageView);
                        // The More button and the whole row open the same EventDetails screen,
                        // with EVENTID set to this event's id.
                        bMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i=new Intent(getActivity(),EventDetails.class);
                                i.putExtra("EVENTID",sId);
                                startActivity(i);
                            }
                        });
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i=new Intent(getActivity(),EventDetails.class);
                                i.putExtra("EVENTID",sId);
                                startActivity(i);
                            }
                        });
                        // Rows are appended, so rows from an earlier reply stay above the new
                        // ones.
                        mTableLayout.addView(rowView);


                    }




                }else {
                    // The notice goes into the frame, not the table, as black centered text of
                    // size 20.
                    int mColor = Color.parseColor("#000000");
                    TextView tv = new TextView(getActivity());
                    tv.setText("Sorry No Data Here");
                    tv.setTextColor(mColor);
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    mFrameLayout.addView(tv);
                }

            } else {
                Toast.makeText(getActivity(), " "+message, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is empty, not JSON, or missing a key ends here and shows
            // request_failed.
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }

    }
    }
