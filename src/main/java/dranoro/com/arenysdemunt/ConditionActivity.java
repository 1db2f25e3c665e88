/*
 * Shows a terms-and-conditions web page and sends the user on to Home once acceptance is stored in
 * the "MyPrefs" preferences. onCreate loads the page into the WebView and checks the stored CHECK
 * flag through LoadPreferences, which opens Home right away if the terms were accepted before. The
 * Accept button writes CHECK=1 only when the box is ticked, then runs the same check. Separately,
 * the Firebase token is saved under fcm_id and then posted to the notification endpoint by the
 * background Loader, which reads it back from those same preferences.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConditionActivity extends AppCompatActivity {
    Button bttnAccept, bttnBack;
    WebView wvTerms;
    String sUrl;
    CheckBox cbTerms;
    MyTextView tvTermsCondition;
    RelativeLayout rlBottom, rlCheck, rlTerms;
    /**
     * Fallback for the CHECK read in LoadPreferences. It starts at 0, so a first launch with no
     * stored flag reads 0 and stays on this screen.
     */
    int iValue = 0;
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);


        cbTerms = (CheckBox) findViewById(R.id.cb_terms);
        bttnAccept = (Button) findViewById(R.id.bttn_accept);
        bttnBack = (Button) findViewById(R.id.bttn_back);
        wvTerms = (WebView) findViewById(R.id.wv_terms);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rlCheck = (RelativeLayout) findViewById(R.id.rl_check);
        rlTerms = (RelativeLayout) findViewById(R.id.rl_termscondition);

        bttnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a ticked box records acceptance. Because the flag persists, later launches
                // pass the check in onCreate and skip this screen.
                if(cbTerms.isChecked()){
                    iValue = 1;
                    MySavePreferences("CHECK", iValue);
                    // Re-runs the stored-flag check, which now reads 1 and moves on to Home.
                    LoadPreferences();
                } else {
                    Toast.makeText(getBaseContext(), "Please Accept the Terms and Condition", Toast.LENGTH_LONG).show();
                }
            }
        });

        bttnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sUrl = "https://www.terms.example/terms-and-condition-webpage.html";
        // The bottom, check and terms containers are shown only after this page finishes loading
        // (see onPageFinished).
        startWebView(sUrl);

        // First run: CHECK is missing, so the fallback 0 keeps the user here. Later runs: CHECK is
        // 1, so Home opens and this activity finishes.
        LoadPreferences();
        // finish() inside LoadPreferences does not end onCreate, so the token is registered even
        // when the screen is skipped.
        sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
    }

    public void MySavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit() writes synchronously before returning, so the LoadPreferences call that follows
        // sees the new value.
        editor.commit();
    }

    public void MySavePreferencesString(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void LoadPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Example: nothing stored and iValue 0 gives 0, so nothing happens. After Accept, the
        // stored value 1 is read.
        int iCheck = sharedPreferences.getInt("CHECK", iValue);
        String strCityID = sharedPreferences.getString("CITYID", "");

        if(iCheck == 1) {
            // A stored literal "null" is treated like a missing city, and both cases get the
            // default id "1" and the app name as city name.
            if(strCityID.equals("") || strCityID.equals("null")){
                MySavePreferencesString("CITYID", "1"); // the default cityid = 1
                MySavePreferencesString("CITYNAME", getString(R.string.app_name)); // the default cityname = App Name
                startActivity(new Intent(ConditionActivity.this, Home.class));
                // Finishing removes this screen from the back stack, so Back from Home does not
                // return to the terms.
                finish();
            } else {
                startActivity(new Intent(ConditionActivity.this, Home.class));
                finish();
            }
        }
    }

    /**
     * The client keeps navigation inside this WebView, shows one progress dialog per load, and
     * reveals the terms controls when the load ends.
     */
    private void startWebView(String url) {
        wvTerms.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the link here and returning true keeps it in this WebView instead of
                // handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The null check stops redirects, each of which fires onPageStarted, from stacking
                // several dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ConditionActivity.this);
                    progressDialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // The containers are revealed only in the branch where a dialog was showing. A
                    // later onPageFinished after the dialog was cleared leaves them as they are.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        rlBottom.setVisibility(View.VISIBLE);
                        rlCheck.setVisibility(View.VISIBLE);
                        rlTerms.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });

        wvTerms.getSettings().setJavaScriptEnabled(true);
        wvTerms.loadUrl(url);
    }

    private void sendRegistrationToServer(String token) {
        // sending gcm / fcm token or key to server.
        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The token must be committed before Loader starts, because Loader reads it back through
        // getFCMId rather than being given it.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fcm_id", token);
        editor.commit();
        new Loader().execute();
    }

    /**
     * Posts a multipart form with key, gcm_id, device_id and device_name. Any exception is caught
     * and printed, and the reply is only printed, never shown to the user.
     */
    class Loader extends AsyncTask<Void, Void, Void> {

        HttpClient httpclient;
        HttpPost httpPost;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        String result = "";

        public Loader() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // device_id is ANDROID_ID followed directly by Url.CityID with no separator. For
                // example, "a1b2" and "5" give "a1b25".
                String deviceId = String.format("%s%s", android.provider.Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID), Url.CityID);

                httpclient = new DefaultHttpClient();
                httpPost = new HttpPost(Url.notification);
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                // An empty string is sent if no token was stored.
                multipartEntity.addPart("gcm_id", new StringBody(getFCMId()));
                multipartEntity.addPart("device_id", new StringBody(deviceId));
                multipartEntity.addPart("device_name", new StringBody("android"));

                httpPost.setEntity(multipartEntity);
                httpResponse = httpclient.execute(httpPost);
                InputStream in = httpResponse.getEntity().getContent();
                if (in != null) {
                    //converting response to string
                    result = convertInputStreamToString(in);
                } else {
                    result = "Did not work!";
                }
                System.out.println("return data in CityList: " + result);

            } catch (Exception e) {
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }

    }

    /**
     * readLine strips line breaks, so lines are joined with nothing between them: "a\nb" becomes
     * "ab". The stream is closed after reading.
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

    public String getFCMId() {
        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Returns "" when fcm_id was never saved.
        return pref.getString("fcm_id", "");
    }



}
