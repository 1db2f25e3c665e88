/*
 * Lists the cities returned by the server and, when one is tapped, stores its id and name in
 * shared preferences and opens Home for it. onCreate only wires the back area and starts a Loader,
 * which posts the key alone to get_city_name off the UI thread. Its onPostExecute passes the body
 * to getData, which adds one row per city. Each tap writes CITYID and CITYNAME through
 * MySavePreferences, and other screens read CITYID back from that file.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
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

public class ChangeCity extends NavDrawer implements GetResponse {
    //Setting up Shared Preferences
    public static final String MyPREFERENCES = "MyPrefs";
    RelativeLayout rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply closes this screen and returns to whichever activity started it.
                finish();
            }
        });
        // No stored state is needed first, because the city list request carries only the key.
        new Loader().execute();
    }

    //Load the list of cities
    @Override
    public void getData(String result) {
        // Runs on the UI thread, called from onPostExecute. There is no status check here:
        // "result" must be a JSON array of objects with "city_name" and "city_id". A missing key
        // or a non-JSON body throws JSONException, which is printed and toasted, and rows added
        // before the failure stay.
        System.out.println("Result of Return Value in CityList="+result);
        try {
            JSONObject json = new JSONObject(result);
            // getJSONArray needs "result" to be a real JSON array. For
            // {"result":[{"city_name":"A","city_id":"7"}]} one row is added, showing A, with id 7.
            JSONArray jsonArray=json.getJSONArray("result");
            TableLayout tl_cityname=(TableLayout)findViewById(R.id.table_changecity);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Both values are final so that the row's listener keeps this city's name and id.
                final String cty_name = jsonObject.getString("city_name");
                final String cty_id = jsonObject.getString("city_id");
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                View inflatedLayout=getLayoutInflater().inflate(R.layout.citylist, null);
                TextView tvCityName=(TextView)inflatedLayout.findViewById(R.id.tv_cityname);
                RelativeLayout rlCityName=(RelativeLayout)inflatedLayout.findViewById(R.id.rl_cityname);
                tvCityName.setText(cty_name);
                rlCityName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two clears are overwritten by the writes after startActivity, so
                        // after the tap CITYID and CITYNAME hold the tapped city. Home is created
                        // only after this handler returns on the main thread, and commit writes
                        // synchronously, so Home's onCreate already sees the new values.
                        MySavePreferences("CITYID", "");
                        MySavePreferences("CITYNAME", "");
                        Intent home = new Intent(ChangeCity.this, Home.class);
                        // The id also travels as the CITYID extra, so Home gets it both as an
                        // intent extra and from preferences.
                        home.putExtra("CITYID",cty_id);
                        startActivity(home);
                        MySavePreferences("CITYID", cty_id);
                        MySavePreferences("CITYNAME", cty_name);
                    }
                });
                // Rows are appended and never cleared, so each getData call adds to the list.
                tl_cityname.addView(inflatedLayout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    //Convert input stream to String value
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Joins the lines without separators, decodes with the default charset, and closes the
        // stream after the last line.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }

    /**
     * Each call opens its own editor and commits one key. commit writes to disk before it returns,
     * so the four calls in the row listener are four synchronous writes on the UI thread.
     */
    public void MySavePreferences(String key,String value){
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Inner task that reads nothing from the activity except convertInputStreamToString, and
     * reports back through getData.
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
            // The Holo light dialog theme is only requested on API levels that have it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(ChangeCity.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(ChangeCity.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute.
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reset at the start of the background work, so an exception below leaves "" and
                // getData toasts request_failed.
                result="";
                // The endpoint is the Url.city base plus the method name. Unlike the other
                // screens, no city_id part is sent.
                String URL = Url.city + "get_city_name";
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(URL);
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                httppost.setEntity(multipartEntity);
                httpResponse = httpclient.execute(httppost);
                // Get response
                InputStream inputStream = httpResponse.getEntity().getContent();
                // The fallback text is not JSON, so getData rejects it just as it rejects an empty
                // body.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in ChangeCity: " + result);
            } catch (Exception e) {
                // Errors are only printed here. The screen learns of them through the parse
                // failure in getData.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown()) {
                dialog.dismiss();
            }
            // Passes the body to getData whatever the request's outcome, after the dialog is
            // handled.
            getData(result);
        }
    }
}
