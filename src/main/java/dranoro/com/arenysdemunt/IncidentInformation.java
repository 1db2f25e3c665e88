package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that reports an incident (name, phone, address and observation) for the city saved in
 * preferences. The server checks the fields and answers with the message shown as a toast; once
 * the incident is stored the screen finishes.
 */
public class IncidentInformation extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    EditText etName, etPhone, etAddress, etObservation;
    Button btSend;
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_information);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etName=(EditText)findViewById(R.id.et_name);
        etPhone=(EditText)findViewById(R.id.et_phone);
        etAddress=(EditText)findViewById(R.id.et_address);
        etObservation=(EditText)findViewById(R.id.et_observation);
        btSend=(Button)findViewById(R.id.bt_send);
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedpreferences.getString("CITYID", "");

        // The fields are sent as typed; the server refuses an empty address or observation.
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Sender(etName.getText().toString(), etPhone.getText().toString(),
                        etAddress.getText().toString(), etObservation.getText().toString()).execute();
            }
        });
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            // The server's message is shown either way: a thank-you once stored, else the reason.
            Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            if (status == 1) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }

    class Sender extends AsyncTask<Void, Void, Void> {
        String sName, sPhone, sAddress, sObservation;
        String result;
        ProgressDialog dialog;

        Sender(String sName, String sPhone, String sAddress, String sObservation) {
            this.sName = sName;
            this.sPhone = sPhone;
            this.sAddress = sAddress;
            this.sObservation = sObservation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= 11) {
                dialog = new ProgressDialog(IncidentInformation.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(IncidentInformation.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            result="";
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The device id is built as ConditionActivity registers it: ANDROID_ID + Url.CityID.
                String sDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Url.CityID;
                // Typed text may hold accents, so it is sent as UTF-8.
                Charset utf8 = Charset.forName("UTF-8");
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Url.i+"add_incident");
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                multipartEntity.addPart("city_id", new StringBody(sCityId));
                multipartEntity.addPart("device_id", new StringBody(sDeviceId));
                multipartEntity.addPart("name", new StringBody(sName, utf8));
                multipartEntity.addPart("phone", new StringBody(sPhone, utf8));
                multipartEntity.addPart("address", new StringBody(sAddress, utf8));
                multipartEntity.addPart("observation", new StringBody(sObservation, utf8));
                httppost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in IncidentInformation: " + result);
            } catch (Exception e) {
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            if(dialog != null)
            {
                dialog.dismiss();
            }
            getData(result);
        }
    }
}
