/*
 * Collects a registrant's names, DNI and mobile number for a survey and submits them. onCreate
 * reads the survey title and id passed by Poll and the city id from preferences. Tapping Register
 * copies the five fields into strings and starts Loader, which posts them with the ids as a
 * multipart form off the UI thread. getData then parses the reply: status 1 opens PollSurvey with
 * the returned user id, any other status shows the server message in a dialog, and an unparseable
 * reply shows a toast.
 */
package dranoro.com.arenysdemunt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PollRegistration extends AppCompatActivity implements GetResponse {

    /**
     * surveyTitle and surveyId come from Poll's extras and are forwarded unchanged to PollSurvey.
     */
    String surveyTitle, surveyId, sCityId;
    Button bttnRegister;
    EditText etFirstName, etMiddleName, etLastName, etDni, etMobile;
    /**
     * Snapshots taken when Register is tapped; Loader sends these, so text edited after the tap is
     * not included.
     */
    String sFirstName, sMiddleName, sLastName, sDni, sMobile;
    public static final String MyPREFERENCES = "MyPrefs";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_registration);

        //Getting Title of Survey and Survey Id from Poll Activity

        surveyTitle = getIntent().getExtras().getString("SURVEYTITLE");
        surveyId = getIntent().getExtras().getString("POLLSURVEYID");

        etFirstName  = (EditText) findViewById(R.id.et_firstname);
        etMiddleName  = (EditText) findViewById(R.id.et_middlename);
        etLastName = (EditText) findViewById(R.id.et_lastname);
        etDni = (EditText) findViewById(R.id.et_dni);
        etMobile = (EditText) findViewById(R.id.et_mobi);
        // Same preference file and key as Poll, defaulting to "" when no city is saved.
        SharedPreferences mSharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId = mSharedPref.getString("CITYID","");

        bttnRegister = (Button) findViewById(R.id.bttn_registar);
        bttnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The EditTexts are read here on the UI thread, because doInBackground must not
                // touch views.
                sFirstName = etFirstName.getText().toString();
                sMiddleName = etMiddleName.getText().toString();
                sLastName = etLastName.getText().toString();
                sDni = etDni.getText().toString();
                sMobile = etMobile.getText().toString();

                // A fresh task is created per tap, because an AsyncTask instance can be executed
                // only once.
                new Loader().execute();

            }
        });

    }

    class Loader extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        HttpClient httpclient;
        HttpPost httpPost;
        /**
         * Stays "" if the request fails, which makes getData show the request_failed toast.
         */
        String result = "";
        HttpResponse httpResponse;
        public GetResponse getResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PollRegistration.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so Register can't be tapped again until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {


                httpclient = new DefaultHttpClient();
                // Endpoint is the Url.reg base with the registration path appended.
                httpPost = new HttpPost(Url.reg+"registration");

                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                entity.addPart("survey_id", new StringBody(surveyId));
                entity.addPart("fname", new StringBody(sFirstName));
                entity.addPart("mname", new StringBody(sMiddleName));
                entity.addPart("lname", new StringBody(sLastName));
                // The DNI field is sent under the dpin_no form name.
                entity.addPart("dpin_no", new StringBody(sDni));
                entity.addPart("mobile", new StringBody(sMobile));
                httpPost.setEntity(entity);
                // Blocking call on the background thread; any failure skips to the catch and
                // leaves result as "".
                httpResponse = httpclient.execute(httpPost);
                HttpEntity entity1 = httpResponse.getEntity();
                InputStream inputStream = entity1.getContent();
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";

                System.out.println("return data in PollRegistration: " + result);

            } catch (Exception e) {

                System.out.println("InputStream :" + e.getLocalizedMessage());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown()) {
                dialog.dismiss();

            }
            // Hands over the task's string field; the Void parameter named result is always null.
            getData(this.result);
        }
    }

    @Override
    public void getData(String result) {
        System.out.println("Registration Result=" + result);
        try {
            JSONObject jobj = new JSONObject(result);
            int status = jobj.getInt("status");

            final String message = jobj.getString("message");

            if (status == 1) {

                // Here "result" is a single user-id string, unlike Poll's reply, where it holds an
                // array.
                String userId = jobj.getString("result");

                Intent myIntent = new Intent(PollRegistration.this,
                        PollSurvey.class);

                myIntent.putExtra("SURVEYTITLE", surveyTitle);
                myIntent.putExtra("POLLSURVEYID", surveyId);
                // PollSurvey reads the city from preferences rather than from this extra.
                myIntent.putExtra("POLLCITYID", sCityId);
                myIntent.putExtra("POLLUSERID", userId);
                // This activity is not finished, so Back from PollSurvey returns to the filled
                // form.
                startActivity(myIntent);

                System.out.println("Message of Reg 1" + message);


            } else if(status==-1){
                // Status -1 is shown as a dialog rather than a toast, so it stays until dismissed.
                alertDialog(message);
                System.out.println("Message of Reg 2" + message);


            }
            else{
                alertMsgDialog(message);
                System.out.println("Message of Reg 3" + message);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Concatenates lines without separators and decodes with the platform default charset.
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
        System.out.println("result : " + result);
        return result;

    }

    /**
     * A non-cancelable dialog that only its Ok button can close; alertMsgDialog below builds the
     * same dialog.
     */
    public void alertDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(PollRegistration.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        builder.show();
    }

    public void alertMsgDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(PollRegistration.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        builder.show();
    }

}
