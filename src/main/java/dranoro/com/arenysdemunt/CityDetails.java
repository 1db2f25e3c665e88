/*
 * Shows the description text and picture of the city whose id is kept in shared preferences.
 * onCreate binds the views, reads CITYID and starts a Loader. The Loader posts the key and city id
 * to get_about_city and passes the body to getData on the UI thread. For each entry in the result,
 * getData either fills or hides the text view and the image view. For a non-empty image URL it
 * starts a DownloadImageTask, which fetches and decodes the picture off the UI thread and sets it
 * on ivCity. The views are bound before execute, so they are ready whenever getData runs.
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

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

public class CityDetails extends NavDrawer implements GetResponse {
    //Setting up Shared Preferences
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack,ivCity;
    RelativeLayout rlBack;
    MyTextView tvAboutcityTitl;
    MyTextView tvAboutcitydes;
    private GoogleMap mMap;
    LatLng cityLatLng;
    /**
     * sCityId is read in onCreate and sent as city_id. It must be set before the Loader starts.
     */
    String sCityId,sLon,sLat;
    Double dLon,dLat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_details);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack= (ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        ivCity=(ImageView)findViewById(R.id.iv_aboutCity);
        tvAboutcityTitl=(MyTextView)findViewById(R.id.tv_abtcty);
        tvAboutcitydes=(MyTextView)findViewById(R.id.tv_citydetails);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back just finishes this screen.
                finish();
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // With no stored CITYID, the empty default is still sent to the server.
        sCityId=sharedpreferences.getString("CITYID", "");
        new Loader().execute();
    }

    //Load the details of each city
    @Override
    public void getData(String result) {
        System.out.println("Result of Return Value in AboutCity=" + result);
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // Both "status" and "message" must be present, or the JSONException path shows
            // request_failed.
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            if (status == 1) {
                String sResult = json.getString("result");
                JSONArray jsonArray = new JSONArray(sResult);
                // The same two views serve every entry. With two entries the second entry's text
                // wins, and each entry starts its own download into ivCity, so whichever finishes
                // last sets the picture.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Both keys are required for every entry. A missing one stops the loop and
                    // lands in the catch.
                    String sCityDetails = jsonObject.getString("about_the_city");
                    String sCityImage = jsonObject.getString("city_image");
                    // An empty description hides the text view instead of showing a blank block.
                    if (sCityDetails.equals("")) {
                        tvAboutcitydes.setVisibility(View.GONE);
                    } else {
                        tvAboutcitydes.setVisibility(View.VISIBLE);
                        tvAboutcitydes.setText(sCityDetails);
                    }
                    if (sCityImage.equals("")) {
                        ivCity.setVisibility(View.GONE);
                    } else {
                        ivCity.setVisibility(View.VISIBLE);
                        // The server value is used as the image URL. The view is shown now and
                        // filled when the download finishes.
                        new DownloadImageTask(ivCity).execute(sCityImage);
                    }
                }
            } else {
                // Any status other than 1 leaves the views in their layout state and shows the
                // server message.
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed request leaves result as "", which fails to parse here, so network errors
            // also show request_failed.
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    //Convert input stream to String value
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Concatenates the lines without separators, using the default charset, and closes the
        // stream after reading.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }
    //download and set the image
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // Opens the URL directly with java.net.URL, with no timeout set in this code.
                InputStream in = new java.net.URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode. Any exception is logged and
                // also leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }
        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the view's image, so a failed download shows nothing rather
            // than an earlier picture.
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * A non-static inner task that reads sCityId and calls getData on this activity.
     */
    class Loader extends AsyncTask<Void, Void, Void> {
        HttpPost httppost;
        HttpGet httpGet;
        HttpClient httpclient;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        String result;
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(CityDetails.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(CityDetails.this);
            }
            // The message is rendered as bold through Html.fromHtml.
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so the user waits for onPostExecute.
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Cleared before the request, so if an exception is thrown getData receives "".
                result = "";
                // The endpoint is the Url.city base plus the method name. The form carries the key
                // and city_id parts.
                String URL=Url.city+"get_about_city";
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(URL);
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                multipartEntity.addPart("city_id", new StringBody(sCityId));
                httppost.setEntity(multipartEntity);
                httpResponse = httpclient.execute(httppost);
                // Get response
                InputStream inputStream = httpResponse.getEntity().getContent();
                // The fallback text is not JSON, so getData shows request_failed for it.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in AboutCity: " + result);
            } catch (Exception e) {
                // Only printed. The empty result then drives the error toast in getData.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if(dialog != null && dialog.getWindow().getDecorView().isShown())
            {
                dialog.dismiss();
            }
            // getData may start image downloads, which run after this task has finished.
            getData(result);
        }
    }
}
