/*
 * Lists the surveys open for the city stored in shared preferences, inside the app's navigation
 * drawer screen. onCreate wires the toolbar, drawer and back button, then starts a Loader that
 * shows a blocking progress dialog while it posts the request off the main thread. onPostExecute
 * closes the dialog and passes the raw reply to getData, which shows either a centred empty
 * message or one tappable row per survey. Tapping a row opens Poll with that survey's id.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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

public class SurveyList extends NavDrawer implements GetResponse {

    /**
     * Same file name as in SportsFragment, so both read the same stored CITYID.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    ImageView ivBack;
    String sCityId;
    RelativeLayout rlSurveyList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The drawer is set up before any content is loaded, using the toolbar found just above.
        navDrawer(getParent(),toolbar);


        ivBack = (ImageView)findViewById(R.id.iv_back);
        rlSurveyList = (RelativeLayout)findViewById(R.id.rl_surveyList);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts a new Home activity rather than finishing this one, so this list
                // stays on the back stack beneath it.
                Intent homeIntent = new Intent(SurveyList.this,Home.class);
                startActivity(homeIntent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A missing CITYID gives "", which is sent as an empty city_id.
        sCityId = sharedPreferences.getString("CITYID","");

        // Started last, after sCityId is read, because the task posts that value.
        new Loader().execute();
    }


    @Override
    public void getData(final String data) {

        System.out.println("Result of Return Value in SurveyList="+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // No status field is checked here; only the "result" array matters, and a reply
            // without it throws and ends in the toast below.
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            TableLayout tableLayout = (TableLayout) findViewById(R.id.table_surveylist);

            // For an empty array the message is centred in the relative layout, not placed in the
            // table.
            if (jsonArray.length() == 0) {
                int color = Color.parseColor("#000000");
                TextView textView = new TextView(SurveyList.this);
                textView.setText("Actualment no hi ha cap consulta participativa");
                textView.setTextColor(color);
                textView.setTextSize(20.0f);
                textView.setPadding(5,0,5,0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                rlSurveyList.addView(textView,layoutParams);
            }
        else {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jObj = jsonArray.getJSONObject(i);

                    // Final because the row's click listener captures it. survey_intro_txt is
                    // required too, so an entry lacking it ends the loop there, though its value
                    // is not shown.
                    final String mSurveyId = jObj.getString("survey_id");
                    String sSurvey = jObj.getString("survey_title");
                    String mIntro = jObj.getString("survey_intro_txt");

                    TableRow tableRow = new TableRow(SurveyList.this);
                    TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    tableRow.setLayoutParams(layout);
                    LayoutInflater inflater = getLayoutInflater();
                    View viewSurvey = inflater.inflate(R.layout.surveylist, null);

                    MyTextView tvSurvey = (MyTextView) viewSurvey.findViewById(R.id.tv_survey);
                    RelativeLayout rlSurvey = (RelativeLayout) viewSurvey.findViewById(R.id.rl_survey);

                    tvSurvey.setText(sSurvey);

                    // The whole row is the tap target, and each row carries its own survey id to
                    // Poll under "SURVEYID".
                    rlSurvey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent pollIntent = new Intent(SurveyList.this, Poll.class);
                            pollIntent.putExtra("SURVEYID", mSurveyId);
                            startActivity(pollIntent);
                        }
                    });
                    // Rows are added directly to the table in the order the server lists them.
                    tableLayout.addView(viewSurvey);

                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Concatenates lines without newlines and closes the stream, which still leaves valid JSON
     * intact.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :"+result);
        return result;
    }

    /**
     * Inner class so it can read sCityId, reach the activity as its context, and call getData.
     */
    class Loader extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        String result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Holo Light exists only from Honeycomb on, so older devices get the default dialog
            // style.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                dialog = new ProgressDialog(SurveyList.this,ProgressDialog.THEME_HOLO_LIGHT);
            }
            else {
                dialog = new ProgressDialog(SurveyList.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while the request runs; only
            // onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is Url.survey with "get_survey_list" appended.
                String url = Url.survey + "get_survey_list";

                httpPost = new HttpPost(url);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                // Only key and city_id are posted; unlike the clubs request, no type filter is
                // sent.
                entity.addPart("city_id", new StringBody(sCityId));

                httpPost.setEntity(entity);

                // Blocking network call, kept on the background thread.
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in SurveyList: " + result);
            } catch (Exception e) {
                // Failures are printed. result stays "", which getData then fails to parse, logs
                // and toasts.
                System.out.println("InputStream :" + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if(dialog != null && dialog.getWindow().getDecorView().isShown())
            {
                dialog.dismiss();
            }
            // getData runs even when the dialog was not dismissed, building rows from whatever
            // result holds.
            getData(result);

        }
    }
}
