/*
 * Lists one category of events for the city kept in shared preferences. onCreate reads the city
 * id, and onCreateView starts a Loader whose background step posts a multipart search and reads
 * the whole reply into a string. Its onPostExecute then hands that string to getData on the main
 * thread. getData parses the JSON reply and inflates one row per event into the table. It shows a
 * centered notice in the frame when the result array is empty and toasts the server's message when
 * status is not 1. Tapping a row or its More button opens EventDetails with that event's id.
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

public class SocialFragment extends Fragment implements GetResponse  {
    TableLayout mTableLayout;
    FrameLayout mFrameLayout;
    /**
     * City id from the "CITYID" preference. It is "" when none was stored, and is then sent as an
     * empty city_id part.
     */
    String sCityId;
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    ProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedPreferences.getString("CITYID","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
         // The request starts while the view is still being built. Its rows arrive later through
         // getData, which writes into mTableLayout and mFrameLayout as assigned in
         // onActivityCreated.
         new Loader().execute();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated in onCreateView, so both lookups search this
        // fragment's own view.
        mTableLayout=(TableLayout)getView().findViewById(R.id.table_social_eventlist);
        mFrameLayout=(FrameLayout)getView().findViewById(R.id.fl_social);
    }

     /**
      * Inner, not static, so it reads sCityId and calls the enclosing fragment's getData and
      * convertInputStreamToString. The result field carries the reply text from the background
      * thread to onPostExecute.
      */
     class Loader extends AsyncTask<Void, Void, Void> {
        public GetResponse getResponse = null;
        String result = "";

        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;

        @Override
        protected Void doInBackground(Void... params) {
            // Any failure here is only printed. The result then stays "", getData's JSON parse
            // throws, and the screen shows no rows but toasts the failure.
            try {

                httpclient = new DefaultHttpClient();
                // Creating HTTP Post

                httpPost = new HttpPost(Url.event+"search_by_category");
                // The search is sent as multipart form parts: key, the stored city_id, and cat_id
                // fixed at "3" for this screen.
                MultipartEntity builder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("key", new StringBody("YOUR_API_KEY"));
                builder.addPart("city_id", new StringBody(sCityId));
                builder.addPart("cat_id", new StringBody("3"));
                httpPost.setEntity(builder);



                // Making HTTP Request
                httpResponse = httpclient.execute(httpPost);

                InputStream inputStream = httpResponse.getEntity().getContent();

                // If the entity gives no stream, result becomes a plain-text marker. That is not
                // JSON, so getData ends in its failure toast.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in SocialFragment: " + result);

            } catch (Exception e) {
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
            if(dialog!=null){
                dialog.dismiss();
            }
            // onPostExecute runs on the main thread, which getData needs because it inflates views
            // and shows toasts.
            getData(result);

        }

    }
    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks in the
     * reply are dropped. For example, the lines {"a": and 1} become {"a":1}. The stream is closed
     * only after reading ends without an exception.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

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
            // A reply needs both "status" and "message". If either is missing, the JSONException
            // is printed and the failure is toasted.
            JSONObject jsonRootObject = new JSONObject(result);
            int status = jsonRootObject.getInt("status");
            String message = jsonRootObject.getString("message");
            // Any status other than 1 shows the server's message as a toast and builds no list.
            if (status==1){
                    // getString also returns a nested array as its JSON text, so result may be
                    // either a real array or a string holding one; new JSONArray parses either
                    // form the same way.
                    String result1=jsonRootObject.getString("result");
                    JSONArray jsonArray = new JSONArray(result1);
                    if(jsonArray.length()!=0){
                        // Every event needs all nine keys read below. A missing key throws, which
                        // ends the loop with earlier rows already added and leads to the failure
                        // toast.
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject=jsonArray.getJSONObject(k);
                            String EventId=jsonObject.getString("event_id");
                            String EventName=jsonObject.getString("event_title");
                            String EventStartDate=jsonObject.getString("event_start_date");
                            String EventStartTime=jsonObject.getString("event_start_time");
                            String EventEndDate=jsonObject.getString("event_end_date");
                            String EventEndTime=jsonObject.getString("event_end_time");
                            String EventDescription=jsonObject.getString("event_details");
                            String EventLogo=jsonObject.getString("event_photo");
                            String ClubName=jsonObject.getString("club_name");
                            // Joins dates and times, for example start "d1", end "d2" and times
                            // "t1", "t2" give "d1-d2|t1-t2".
                            String sRange=EventStartDate+"-"+EventEndDate+"|"+EventStartTime+"-"+EventEndTime;
                            TableRow tblrw = new TableRow(getActivity());
                            tblrw.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            // Inflated with no parent, so the root's layout params from the row
                            // layout are dropped and the table applies its own defaults in
                            // addView.
                            View subView = inflater.inflate(R.layout.event_calegory_list, null);
                            final Button btnMore=(Button)subView.findViewById(R.id.bttn_more);
                            RelativeLayout rlOuter=(RelativeLayout)subView.findViewById(R.id.rl_event_list);
                            MyTextView tvEvent=(MyTextView)subView.findViewById(R.id.tv_event);
                            MyTextView tvClub=(MyTextView)subView.findViewById(R.id.tv_club);
                            MyTextView tvEventDate=(MyTextView)subView.findViewById(R.id.tv_event_date);
                            MyTextView tvEventDateValue=(MyTextView)subView.findViewById(R.id.tv_event_datevalue);
                            MyTextView tvDescription=(MyTextView)subView.findViewById(R.id.tv_description);
                            ImageView img=(ImageView)subView.findViewById(R.id.iv_event_pic);

                            // An empty field hides its view instead of leaving a blank line. The
                            // date label and its value hide and show together, and only the start
                            // date is displayed.
                            if(EventName.equals("")){
                                tvEvent.setVisibility(View.GONE);
                            }
                            else{
                                tvEvent.setVisibility(View.VISIBLE);
                                tvEvent.setText(EventName);
                            }
                            if(EventStartDate.equals("")){
                                tvEventDate.setVisibility(View.GONE);
                                tvEventDateValue.setVisibility(View.GONE);
                            }
                            else{
                                tvEventDate.setVisibility(View.VISIBLE);
                                tvEventDateValue.setVisibility(View.VISIBLE);
                                tvEventDateValue.setText(EventStartDate);
                            }
                            if(EventDescription.equals("")){
                                tvDescription.setVisibility(View.GONE);
                            }
                            else{
                                tvDescription.setVisibility(View.VISIBLE);
                                tvDescription.setText(EventDescription);
                            }
                            if(ClubName.equals("")){
                                tvClub.setVisibility(View.GONE);
                            }
                            else{
                                tvClub.setVisibility(View.VISIBLE);
                                tvClub.setText(ClubName);
                            }
                            // A new ImageLoader is made for each row and is given the photo value
                            // exactly as received.
                            ImageLoader imageLoader = new ImageLoader(getContext());
                            imageLoader.DisplayImage(EventLogo, img);

                            // EventId is effectively final, so each listener captures the id of
                            // the row it was built for. Both listeners open the same details
                            // screen.
                            btnMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), EventDetails.class);
                                    i.putExtra("EVENTID", EventId);
                                    startActivity(i);
                                }
                            });
                            rlOuter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), EventDetails.class);
                                    i.putExtra("EVENTID", EventId);
                                    startActivity(i);

                                }
                            });
                            // Rows are only appended and never cleared, so each getData call adds
                            // its rows below any already there.
                            mTableLayout.addView(subView);
                        }
                    }
                    else{
                        // With an empty result array, a centered black notice goes into the frame
                        // and the table stays empty.
                        int color = Color.parseColor("#000000");
                        TextView textView = new TextView(getActivity());
                        textView.setText("Sorry No Data Here");
                        textView.setTextColor(color);
                        textView.setTextSize(20);
                        textView.setGravity(Gravity.CENTER);

                        mFrameLayout.addView(textView);
                    }
            }
            else{
                Toast toast = Toast.makeText(getActivity(), " " + message, Toast.LENGTH_LONG);
                toast.show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
