/*
 * Shows the budget years of the city whose id is kept in shared preferences, and opens the Budget
 * screen for the year the user taps. onCreate reads the stored city id into sCityId and then
 * starts a Loader. The Loader shows a blocking progress dialog, posts the key and city id to the
 * get_city_budget_year endpoint off the UI thread, and passes the raw response text to getData on
 * the UI thread. getData reads the status, message and result envelope and adds one tappable row
 * per year, or toasts the server message. sCityId is the only state the activity and its loader
 * share, so it must be set before execute is called.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class BudgetYear extends NavDrawer implements GetResponse {
    //Setting up Shared Preferences
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBlack;
    /**
     * Read once in onCreate, then sent by the Loader as the city_id form part.
     */
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_year);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBlack=(RelativeLayout)findViewById(R.id.rl_back);
        // The back area starts AboutCity as a new activity instead of finishing, so this screen
        // stays on the back stack under it.
        rlBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menu=new Intent(BudgetYear.this,AboutCity.class);
                startActivity(menu);
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Must run before the Loader starts, because doInBackground reads this field. When CITYID
        // was never stored, the empty default is still sent as city_id.
        sCityId=sharedpreferences.getString("CITYID", "");

        // execute runs onPreExecute at once on this thread, so the progress dialog is up before
        // onCreate returns.
        new Loader().execute();
    }
    //Load the budget year values
    @Override
    public void getData(String result) {
        // Called by Loader.onPostExecute with the raw body. For a body such as
        // {"status":1,"message":"ok","result":[{"budget_year":"A"},{"budget_year":"B"}]}, the loop
        // adds two rows, A then B.
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // getInt and getString throw if a key is missing, which lands in the catch. "message"
            // is required even when the status is 1.
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            if (status == 1) {
                // The text of "result" is parsed a second time as an array, so any entry without
                // "budget_year" also ends in the catch, and the rows added before it stay.
                String sResult = json.getString("result");
                JSONArray jsonArray = new JSONArray(sResult);
                // Rows are appended to whatever the table already holds. Nothing clears it, so a
                // second call would list the years twice.
                TableLayout tl_budgetyear=(TableLayout)findViewById(R.id.table_budget_year);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Declared final so that each row's click listener captures its own year.
                    final String sYear = jsonArray.getJSONObject(i).getString("budget_year");
                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                    // Inflated with no parent, so the row's root layout_ attributes are not
                    // applied when it is added to the table.
                    View inflatedLayout=getLayoutInflater().inflate(R.layout.budgetyearlist, null);
                    MyTextView tvBgtYear=(MyTextView)inflatedLayout.findViewById(R.id.tv_budget_year);
                    RelativeLayout rlgYear=(RelativeLayout)inflatedLayout.findViewById(R.id.rl_budgetyear);
                    tvBgtYear.setText(sYear);
                    rlgYear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent bgtByYear = new Intent(BudgetYear.this, Budget.class);
                            // The chosen year is handed to Budget as the BUDGETYEAR extra.
                            bgtByYear.putExtra("BUDGETYEAR",sYear);
                            startActivity(bgtByYear);
                        }
                    });
                    tl_budgetyear.addView(inflatedLayout);
                }
            }
            else{
                // Any status other than 1 leaves the table empty and shows the server's message,
                // with a leading space.
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed request leaves result as "", and new JSONObject("") throws, so a network
            // failure ends up here too and shows request_failed.
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    //Convert input stream to String value
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Joins the lines with no separator, so line breaks are dropped. Valid JSON cannot hold a
        // raw line break inside a string, so the parsed value is the same. The bytes are decoded
        // with the platform's default charset.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }
    /**
     * A non-static inner task, so it can read sCityId and call getData on this activity directly.
     */
    class Loader extends AsyncTask<Void, Void, Void> {
        HttpPost httppost;
        HttpGet httpGet;
        HttpClient httpclient;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible on the UI thread.
         */
        String result;
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(BudgetYear.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(BudgetYear.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // The user cannot dismiss the dialog while the request runs, so it stays up until
            // onPostExecute.
            dialog.setCancelable(false);
            dialog.show();
            // Reset before each run, so a request that throws leaves an empty body for getData to
            // reject.
            result="";
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String URL=Url.city+"get_city_budget_year";
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(URL);
                // The request is sent as a browser-compatible multipart form with two text parts,
                // key and city_id.
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                multipartEntity.addPart("city_id", new StringBody(sCityId));
                httppost.setEntity(multipartEntity);
                httpResponse = httpclient.execute(httppost);
                // Get response
                InputStream inputStream = httpResponse.getEntity().getContent();
                // The fallback text is not JSON either, so getData answers it with the
                // request_failed toast.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in BudgetYear: " + result);
            } catch (Exception e) {
                // Network and read errors are only printed. result keeps the "" set in
                // onPreExecute.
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
            // Runs on the UI thread whether or not the request succeeded. getData decides what to
            // show.
            getData(result);
        }
    }
}
