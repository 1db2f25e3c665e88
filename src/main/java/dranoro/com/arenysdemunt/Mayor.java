/*
 * Shows the saved city's mayor: name, picture, description and speech. onCreate sets the back
 * control to finish, reads CITYID and starts Loader. Loader shows a progress dialog that cannot be
 * cancelled, posts key and city_id to the city service's get_about_mayor endpoint off the main
 * thread, then passes the raw reply to getData. getData fills the fixed views from each result
 * entry and starts a DownloadImageTask for the picture. A status other than 1 toasts the server
 * message, and unparseable text toasts a generic failure.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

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

public class Mayor extends NavDrawer implements GetResponse {
    ImageView ivBack, ivMayor;



    RelativeLayout rlBack;
    MyTextView tvMayor, tvDes, tvSpeech, tvSpeechDtls;
    /**
     * Same value as InfantilFragment's constant, so both screens read the same preferences file.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mayor);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tvMayor = (MyTextView) findViewById(R.id.tv_name);
        tvDes = (MyTextView) findViewById(R.id.tv_mymayoabt);
        tvSpeech = (MyTextView) findViewById(R.id.tv_mayospch);
        tvSpeechDtls = (MyTextView) findViewById(R.id.tv_mymayospch);

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes this screen and returns to whatever started it.
                finish();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId = sharedPreferences.getString("CITYID", "");

        // Started last, once the views and sCityId are set, since doInBackground and getData read
        // them.
        new Loader().execute();
    }

    /**
     * Joins lines with nothing between them, so line breaks in the reply are lost. The stream is
     * closed at the end.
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
        System.out.println("About Mayor=" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status == 1) {
                String resultjson = jsonObject.getString("result");
                JSONArray resultJsonArray = new JSONArray(resultjson);
                // Each entry writes to the same views. With two entries, the second's text
                // replaces the first's, and two picture downloads race for iv.
                for (int i = 0; i < resultJsonArray.length(); i++) {
                    JSONObject resultobject = resultJsonArray.getJSONObject(i);
                    String mName = resultobject.getString("mayor_name");
                    String mImage = resultobject.getString("mayor_picture");
                    String mDetails = resultobject.getString("mayor_details");
                    String mSpeech = resultobject.getString("mayor_speech");
                    ImageView iv=(ImageView)findViewById(R.id.iv_mayor);
                    new DownloadImageTask(iv).execute(mImage);

                    if (mName.equals("")) {
                        tvMayor.setVisibility(View.GONE);
                    } else {
                        tvMayor.setVisibility(View.VISIBLE);
                        tvMayor.setText(mName);
                    }
                    // Unlike the other fields, details are hidden only when the text is "null",
                    // which getString returns for a JSON null. An empty string still shows an
                    // empty view.
                    if (mDetails.equals("null")) {
                        tvDes.setVisibility(View.GONE);
                    } else {
                        tvDes.setVisibility(View.VISIBLE);
                        tvDes.setText(mDetails);
                    }
                    // The speech heading and the speech text are separate views. tvSpeech's
                    // visibility depends on whether there is any speech, and the text goes into
                    // tvSpeechDtls.
                    if (mSpeech.equals("")) {
                        tvSpeech.setVisibility(View.GONE);
                    } else {
                        tvSpeech.setVisibility(View.VISIBLE);
                        tvSpeechDtls.setText(mSpeech);
                    }

                }


            } else {
                Toast.makeText(getBaseContext(), " " + message, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }


    }


    class Loader extends AsyncTask<Void, Void, Void> {

        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;
        /**
         * Created and shown in onPreExecute on the main thread, before doInBackground runs.
         */
        ProgressDialog dialog;
        public GetResponse getResponse = null;

        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // From Honeycomb on, the dialog uses the holo light theme; older versions use the
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(Mayor.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(Mayor.this);
            }

            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Cannot be cancelled, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Create a new HttpClient and Post Header

                httpclient = new DefaultHttpClient();
                httpPost = new HttpPost(Url.city + "get_about_mayor");

                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id", new StringBody(sCityId));

                httpPost.setEntity(reqEntity);

                // Execute HTTP Post Request
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();


                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";
                System.out.println("Data in AboutMayor: " + result);
            } catch (Exception e) {

                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown())
                dialog.dismiss();
            getData(result);

        }
    }


    /**
     * Fetches one picture from a URL off the main thread and sets it on the given view. A failed
     * fetch or decode returns null, which clears the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }

    }
}
