/*
 * Shows one survey's details and lets the user go on to register for it. onCreate reads the survey
 * id from the launching intent and the city id from the "MyPrefs" preferences, then starts Loader.
 * Loader posts both ids as a multipart form on a background thread, reads the whole reply into a
 * string, and hands it to getData on the UI thread. getData parses the JSON, fills or hides the
 * title, description and image views, starts DownloadImageTask for the image, and wires the enter
 * button to open PollRegistration. Both ids must be set before Loader runs, because doInBackground
 * reads them straight from the activity's fields.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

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

public class Poll extends NavDrawer implements GetResponse{

    Button bttnEnter;
    ImageView ivBack, ivSurvey;
    MyTextView tvDesc;
    MyTextView tvDescValue;
    MyTextView tvTitle;
    /**
     * Set in onCreate from the "SURVEYID" extra; read by Loader's background thread and forwarded
     * unchanged to PollRegistration as "POLLSURVEYID".
     */
    String mSurveyId;
    /**
     * Empty string when no city has been saved; it is still sent as the city_id form field.
     */
    String sCityId;
    /**
     * Preference file name; PollRegistration declares the same name and PollSurvey opens the same
     * literal, so all three read one stored CITYID.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        navDrawer(getParent(), toolbar);

        ivBack = (ImageView)findViewById(R.id.iv_back);

        bttnEnter = (Button)findViewById(R.id.bttn_enter);

        tvTitle = (MyTextView)findViewById(R.id.tv_surveytitle);
        tvDesc = (MyTextView)findViewById(R.id.tv_polldes);
        tvDescValue = (MyTextView)findViewById(R.id.tv_polldes_value);


        ivSurvey = (ImageView)findViewById(R.id.iv_survey);

//        Back button starts the SurveyList activity.

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent myIntent = new Intent(Poll.this, SurveyList.class);

                startActivity(myIntent);
            }
        });

//        Getting SurveyId and CityId

        mSurveyId = getIntent().getExtras().getString("SURVEYID");
        // CITYID defaults to "", so sCityId is never null even on a fresh install.
        SharedPreferences mSharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId = mSharedPref.getString("CITYID", "");

        // Started only after mSurveyId and sCityId are assigned, since the task reads them from
        // another thread rather than taking them as parameters.
        new Loader().execute();


    }

//    Loader Task
//    (1) To Fetch All Details of Survey

    class Loader extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it covers exactly the span of
         * the network call.
         */
        ProgressDialog dialog;
        HttpClient httpclient;
        HttpPost httpPost;
        /**
         * Stays "" if the request throws; getData then fails to parse "" as JSON and shows the
         * request_failed toast.
         */
        String result = "";
        HttpResponse httpResponse;
        HttpGet httpGet;
        public GetResponse getResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // THEME_HOLO_LIGHT only exists from Honeycomb, so older devices get the default-themed
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(Poll.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(Poll.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // The user cannot dismiss the dialog while the request runs; only onPostExecute closes
            // it.
            dialog.setCancelable(false);
            dialog.show();
        }

        protected Void doInBackground(Void... params) {

            try {


                /*-------------------- Passing Parameters to POST ----------------------*/

                httpclient = new DefaultHttpClient();

                // Endpoint is the Url.survey base with the get_survey_details path appended.
                httpPost = new HttpPost(Url.survey + "get_survey_details");

                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                entity.addPart("survey_id", new StringBody(mSurveyId));

                httpPost.setEntity(entity);

                // Blocking call, allowed here because doInBackground runs off the UI thread; any
                // network or I/O error jumps to the catch below.
                httpResponse = httpclient.execute(httpPost);

                HttpEntity entity1 = httpResponse.getEntity();

                // A null stream yields the text "Did not work!", which is not JSON, so getData
                // ends in the same request_failed toast as a network error.
                InputStream inputStream = entity1.getContent();
        /* convert inputStream to String */
                if (inputStream != null) {

                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";


                System.out.println("return data in SurveyDetails: " + result);

            } catch (Exception e) {
                // Every failure is swallowed here, leaving result as "" for onPostExecute.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread, which is why it can touch views through getData.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown()) {
                dialog.dismiss();
            }
            // Passes the task's own string field; the Void parameter also named result is always
            // null.
            getData(this.result);
        }
    }

    /**
     * Expects an object with int "status", string "message", and a "result" holding a JSON array
     * of survey objects. For example, status 1 with one element fills the views and shows the
     * enter button; status 0 only toasts the message.
     */
    public void getData(String result) {
        System.out.println("Result of Return Value in SurveyDetails=" + result);
        try {
            JSONObject jobj = new JSONObject(result);
            // A missing or non-numeric status throws JSONException, which is caught below with the
            // request_failed toast.
            int status = jobj.getInt("status");

            final String message = jobj.getString("message");

            if (status == 1) {

                String sResult = jobj.getString("result");
             // "result" is read as a string and parsed again as an array from that string form.
             final  JSONArray jarray = new JSONArray(sResult);
                // Every element writes into the same views. With two elements, the second one's
                // title and description remain, and each element starts its own download into
                // ivSurvey, so the last one to finish decides the image.
                for (int h = 0; h < jarray.length(); h++) {


                    JSONObject surveyObj = jarray.getJSONObject(h);

                    final String surveyTitle = surveyObj.getString("survey_title");
                    String surveyDescription = surveyObj.getString("survey_intro_txt");
                    String surveyImage = surveyObj.getString("survey_image");

                    final String surveyId = surveyObj.getString("survey_id");

                    // An empty title hides the view instead of leaving a blank gap.
                    if(surveyTitle.equals("")){

                        tvTitle.setVisibility(View.GONE);
                    }
                    else{
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(surveyTitle);
                    }


                    // The label and the value are hidden or shown together, so the label never
                    // appears without text.
                    if(surveyDescription.equals("")){
                        tvDesc.setVisibility(View.GONE);
                        tvDescValue.setVisibility(View.GONE);
                    }
                    else{
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDescValue.setVisibility(View.VISIBLE);
                        tvDescValue.setText(surveyDescription);

                    }

                    if(surveyImage.equals("")){

                        ivSurvey.setVisibility(View.GONE);
                    }
                    else{
                        ivSurvey.setVisibility(View.VISIBLE);
                        // The download runs in the background and fills ivSurvey when done; the
                        // view is made visible before any bitmap arrives.
                        new DownloadImageTask(ivSurvey).execute(surveyImage);
                    }

                    // The button is made visible only here, so it appears only after a status 1
                    // reply with at least one survey element.
                    bttnEnter.setVisibility(View.VISIBLE);
                    bttnEnter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Sends this element's title but mSurveyId from the intent, not the
                            // element's own survey_id.
                            Intent myIntent = new Intent(Poll.this, PollRegistration.class);
                            myIntent.putExtra("SURVEYTITLE", surveyTitle);
                            myIntent.putExtra("POLLSURVEYID", mSurveyId);
                            startActivity(myIntent);


                        }
                    });

                    System.out.println("Id in Survey Details="+surveyId);



                }


            } else {
                // Any status other than 1 shows the server's message, prefixed with a space.
                Toast.makeText(getBaseContext(), " "+message, Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached on malformed JSON, including the "" and "Did not work!" results from failed
            // requests.
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Joins lines without separators, so line breaks in the reply are dropped; InputStreamReader
     * without a charset decodes with the platform default.
     */
    private String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        System.out.println("result :" + result);
        return result;

    }

    /**
     * Fetches one image URL off the UI thread and puts the result into the ImageView given at
     * construction.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;

        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; execute is always called with exactly one.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                // decodeStream returns null for undecodable data, and any exception also leaves
                // bitmap null.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the ImageView rather than throwing.
            bmImage.setImageBitmap(result);
        }
    }

}
