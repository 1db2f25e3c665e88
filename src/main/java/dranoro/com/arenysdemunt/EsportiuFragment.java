/*
 * Fetches the event list for the city saved in shared preferences from a web service and shows
 * each event as an inflated row in a table. onCreate reads the city id, and onCreateView starts a
 * Loader task. The Loader posts a multipart form off the main thread and keeps the reply text in
 * its result field. Its onPostExecute hands that text to getData on the main thread, which parses
 * the JSON into rows, shows a centred message when the list is empty, or toasts the server's
 * message when the status is not 1. getData relies on mTableLayout and mFrameLayout, which are
 * looked up in onActivityCreated.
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

import org.apache.http.HttpEntity;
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

/**
 * Fragment that acts as its own GetResponse: getData receives the raw reply text from the inner
 * Loader task.
 */
public class EsportiuFragment extends Fragment implements GetResponse {
    TableLayout mTableLayout;
    FrameLayout mFrameLayout;
    /**
     * Name of the private preferences file from which the city id is read.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPreferences;
    /**
     * City id sent with the request; it is the empty string when no CITYID entry is stored, and is
     * sent unchanged.
     */
    String sCityId;
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // The default of "" means a missing entry never causes a failure here, but the server
        // still receives an empty city id.
        sCityId = sharedPreferences.getString("CITYID", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_esportiu, container,
                false);

        // A new request runs every time the view is created, so a recreated view fills its fresh
        // table from a fresh fetch.
        new Loader().execute();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is not null at this point because onCreateView returned the inflated layout.
        mTableLayout = (TableLayout) getView().findViewById(
                R.id.table_esportiu_eventlist);
        mFrameLayout = (FrameLayout) getView().findViewById(R.id.fl_esportiu);

    }

    /**
     * Joins the lines with no separator, so line breaks are dropped: "{\"a\":" and "1}" read as
     * two lines become "{\"a\":1}", which is still valid JSON. The stream is closed only after the
     * whole loop has run.
     */
    private String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        System.out.println("result :" + result);
        return result;

    }

    @Override
    public void getData(String data) {
        try {
            // An empty result after a network failure, or "Did not work!", fails to parse here and
            // ends in the catch, which toasts the failure.
            JSONObject jsonObject = new JSONObject(data);
            // A missing "status" or "message" key throws JSONException, and the catch below turns
            // that into the request_failed toast.
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");

            if (status == 1) {
                // "result" is read as a string and parsed again. getString on an array value
                // returns its JSON text, so new JSONArray rebuilds the same list.
                String eventResult = jsonObject.getString("result");
                JSONArray eventArray = new JSONArray(eventResult);

                if (eventArray.length() != 0) {

                    // A missing key in any event object throws and ends the loop. Rows already
                    // added for earlier events stay in the table.
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject obj = eventArray.getJSONObject(i);
                        // Declared final so both click listeners below can capture this event's
                        // id.
                        final String eventId = obj.getString("event_id");
                        String eventTitle = obj.getString("event_title");
                        String startDate = obj.getString("event_start_date");
                        String startTime = obj.getString("event_start_time");
                        String endDate = obj.getString("event_end_date");
                        String endTime = obj.getString("event_end_time");
                        String eventDetails = obj.getString("event_details");
                        String eventPhoto = obj.getString("event_photo");
                        String clubName = obj.getString("club_name");

                        String dateTime = startDate + "-" + endDate + "|"
                                + startTime + "-" + endTime;


                        TableRow row = new TableRow(getActivity());
                        TableRow.LayoutParams layoutrow = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(layoutrow);

                        LayoutInflater inflater = getActivity()
                                .getLayoutInflater();
                        // Each event gets its own copy of the item layout. Its views are found
                        // inside that copy, so ids repeated across rows do not clash.
                        View child = inflater.inflate(R.layout.event_calegory_list,
                                null);
                        Button viewMore = (Button) child.findViewById(R.id.bttn_more);
                        RelativeLayout events_list = (RelativeLayout) child
                                .findViewById(R.id.rl_event_list);
                        MyTextView event = (MyTextView) child
                                .findViewById(R.id.tv_event);
                        MyTextView club = (MyTextView) child
                                .findViewById(R.id.tv_club);
                        MyTextView eventDate = (MyTextView) child
                                .findViewById(R.id.tv_event_date);
                        MyTextView eventDateValue = (MyTextView) child
                                .findViewById(R.id.tv_event_datevalue);

                        MyTextView description = (MyTextView) child
                                .findViewById(R.id.tv_description);
                        ImageView eventImage = (ImageView) child
                                .findViewById(R.id.iv_event_pic);

                        // Each optional text follows the same rule: an empty value hides its view
                        // with GONE, so it takes no space, and any other value sets it visible and
                        // fills it in.
                        if (eventTitle.equals("")) {
                            event.setVisibility(View.GONE);
                        } else {
                            event.setVisibility(View.VISIBLE);
                            event.setText(eventTitle);
                        }


                        // Only the start date is displayed. The label and the value are hidden or
                        // shown together, so a label never appears without a date.
                        if (startDate.equals("")) {
                            eventDate.setVisibility(View.GONE);
                            eventDateValue.setVisibility(View.GONE);
                        } else {
                            eventDate.setVisibility(View.VISIBLE);
                            eventDateValue.setVisibility(View.VISIBLE);
                            eventDateValue.setText(startDate);
                        }

                        if (eventDetails.equals("")) {
                            description.setVisibility(View.GONE);

                        } else {
                            description.setVisibility(View.VISIBLE);
                            description.setText(eventDetails);
                        }


                        if (clubName.equals("")) {
                            club.setVisibility(View.GONE);

                        } else {
                            club.setVisibility(View.VISIBLE);
                            club.setText(clubName);
                        }


                        // A new ImageLoader is created for each row and given this event's photo
                        // URL and image view.
                        ImageLoader imageLoader = new ImageLoader(
                                getContext());
                        imageLoader.DisplayImage(eventPhoto, eventImage);
                        // The button and the whole row area both open EventDetails with the same
                        // EVENTID extra, so tapping either one has the same effect.
                        viewMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        EventDetails.class);
                                intent.putExtra("EVENTID", eventId);
                                startActivity(intent);
                            }
                        });
                        events_list.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        EventDetails.class);
                                intent.putExtra("EVENTID", eventId);
                                startActivity(intent);
                            }
                        });

                        // The inflated item is added straight into the table.
                        mTableLayout.addView(child);

                    }

                } else {
                    // An empty array with status 1 puts a black, 20-unit, centred message into the
                    // frame instead of the table.
                    int textColor = Color.parseColor("#000000");
                    TextView sorryMessage = new TextView(getActivity());
                    sorryMessage.setText("Sorry No Data Here");
                    sorryMessage.setTextColor(textColor);
                    sorryMessage.setTextSize(20);
                    sorryMessage.setGravity(Gravity.CENTER);
                    mFrameLayout.addView(sorryMessage);



                }
            } else {

                // Any status other than 1 shows the server's own message, prefixed with a space,
                // and adds no rows.
                Toast.makeText(getActivity(), " " + message, Toast.LENGTH_LONG)
                        .show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Does the network call in doInBackground and delivers the reply in onPostExecute. The reply
     * is kept in a field because the task's result type is Void.
     */
    class Loader extends AsyncTask<Void, Void, Void> {

        HttpClient httpclient;
        HttpPost httpPost;
        HttpResponse httpResponse;
        HttpGet httpGet;
        public GetResponse getResponse = null;
        /**
         * Starts as "", so a request that throws before assignment delivers an empty string.
         * getData then fails to parse it and shows the failure toast.
         */
        String result = "";
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is formed by appending "search_by_category" to Url.event.
                httpPost = new HttpPost(Url.event + "search_by_category");

                // Form fields are sent as multipart parts in browser-compatible mode.
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                reqEntity.addPart("key",
                        new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id", new StringBody(sCityId));
                // The category id is a fixed value, so this fragment always asks for the same
                // category within the stored city.
                reqEntity.addPart("cat_id", new StringBody("2"));

                httpPost.setEntity(reqEntity);

                // This blocks the background thread until the reply arrives. Any failure here, or
                // while reading the body, is caught below.
                httpResponse = httpclient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();

                // Read response data into buffer
                InputStream is = resEntity.getContent();
                // A null content stream stores "Did not work!", which is not JSON and so also ends
                // in getData's failure toast.
                if (is != null) {
                    result = convertInputStreamToString(is);
                } else
                    result = "Did not work!";

                System.out.println("return data in EsportiuFragment: " + result);
            } catch (Exception e) {
                // Exceptions are only printed. result keeps whatever it held, normally "".
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment detached before the reply (its screen left or rotated) has no activity to
            // build rows in, and its dialog went with that activity's window.
            if (getActivity() == null)
                return;
            // The dialog is dismissed only if one was set, so a null dialog is simply skipped.
            if (dialog != null) {
                dialog.dismiss();

            }
            // onPostExecute runs on the main thread, which lets getData create and add views.
            getData(result);
        }
    }

}
