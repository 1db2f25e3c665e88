/*
 * Fetches the current city's notifications from a server and lists them, with each row opening
 * either an event or a news item. onCreate reads the city id saved under "CITYID" in the "MyPrefs"
 * preferences and starts a Loader. The Loader shows a blocking progress dialog, posts the request
 * off the main thread, then dismisses the dialog and hands the raw reply text to getData. getData
 * parses the JSON and inflates one row per entry into the table. The progress dialog is a field
 * shared by the Loader and onPause, which dismisses and clears it if the screen is left while
 * loading.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NotificationList extends NavDrawer implements GetResponse {
    RelativeLayout rlBack;
    /**
     * Shared progress dialog: created in onPreExecute, dismissed in onPostExecute, and dismissed
     * and set to null in onPause.
     */
    ProgressDialog dialog;
    ImageView ivBack;
    /**
     * City id sent as the city_id form field. It is "" when no city has been saved, and it must be
     * read before the Loader starts, which onCreate does.
     */
    String sCityId;
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        // The back control starts Home as a new activity instead of finishing this one, so this
        // screen stays on the back stack.
        rlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(NotificationList.this, Home.class);
                startActivity(i);
            }
        });
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES , Context.MODE_PRIVATE);
        sCityId = prefs.getString("CITYID", "");

        // Started once per onCreate, after sCityId is set, because doInBackground reads that
        // field.
        Loader loader = new Loader();
        loader.execute();
    }


    /**
     * Reads the reply line by line and joins the lines with no separator, since readLine drops
     * line terminators. For example, the lines {"a": and 1} become {"a":1}, which still parses as
     * JSON. The stream is closed before returning.
     */
    private String convertInputStreamToString(
            InputStream inputStream) throws IOException {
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
    public void getData(String data) {
        JSONObject object = null;
        try {
            Context context = getApplicationContext();
            // An empty or non-JSON result ("" after a failed request, or "Did not work!") throws
            // here. The catch below logs it and tells the user, and the list stays empty.
            object = new JSONObject(data);
            // The badge count is reset once a reply has been read, so a failed load keeps it.
            Utils.setNotificationCount(context, 0);
            final int status = object.getInt("status");
            final String message = object.getString("message");
            TableLayout tableLayout = (TableLayout) findViewById(R.id.table_newslist);

            // Only status 1 produces rows. Any other status shows the server's own message in a
            // toast and adds nothing to the table.
            if (status == 1) {

                String strresult = object.getString("result");
                JSONArray jsonArray = new JSONArray(strresult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    final String sId = c.getString("notification_data_id");
                    final String sType;
                    final String sNotificationType = c.getString("notification_type");
                    // Type "1" becomes Agenda and every other value, such as "2" or "", becomes
                    // News. That label sets both the row title and the screen that a tap opens.
                    if (sNotificationType.equals("1")) {
                        sType = "Agenda";
                    } else {
                        sType = "News";
                    }
                    final String Desc = c.getString("message");
                    final String sImage = c.getString("image");

                    TableRow tr = new TableRow(NotificationList.this);
                    tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    LayoutInflater inflater = getLayoutInflater();
                    View row = inflater.inflate(R.layout.notification_list, null);
                    LinearLayout llListLyout = (LinearLayout) row.findViewById(R.id.ll_newslist);
                    ImageView ivImg = (ImageView) row.findViewById(R.id.iv_nwsimg);
                    TextView tvTitle = (TextView) row.findViewById(R.id.tv_title);
                    TextView tvDesc = (TextView) row.findViewById(R.id.tv_desc);
                    MyTextView tvPublished = (MyTextView) row.findViewById(R.id.tv_news_date);
                    MyTextView tvPublishedvalue = (MyTextView) row.findViewById(R.id.tv_news_datevalue);
                    if (sImage != null) {
                        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
                        imageLoader.DisplayImage(sImage, ivImg);
                    }
                    tvTitle.setText(sType);
                    tvDesc.setText(Desc);

                    // A tap sends notification_data_id as EVENTID to EventDetails for Agenda, or
                    // as NEWSID to NewsDetails otherwise. The id and type are final per-iteration
                    // locals, so each listener keeps its own row's values.
                    llListLyout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (sType.equals("Agenda")) {
                                Intent intent = new Intent(NotificationList.this, EventDetails.class);
                                intent.putExtra("EVENTID", sId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(NotificationList.this, NewsDetails.class);
                                intent.putExtra("NEWSID", sId);
                                startActivity(intent);
                            }

                        }
                    });
                    // Rows are appended in array order, so the list follows the order the server
                    // sent.
                    tableLayout.addView(row);
                }
            } else {
                Toast.makeText(getBaseContext(), " " + message, Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so the network call never blocks the UI, and views are touched only in the
     * UI-thread callbacks.
     */
    class Loader extends AsyncTask<Void, Void, Void> {

        public GetResponse getResponse = null;
        String result = "";
        HttpResponse httpResponse;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpClient httpclient;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The holo light theme constructor exists only from API 11, so older devices get the
            // default dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(NotificationList.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(NotificationList.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // The dialog is not cancelable, so it stays up until onPostExecute or onPause
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                httpclient = new DefaultHttpClient();
                httpPost = new HttpPost(Url.getNotfication);
                // device_id is the device's ANDROID_ID with Url.CityID appended as text.
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Url.CityID;
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                entity.addPart("device_id", new StringBody(android_id));
                httpPost.setEntity(entity);
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in NewsList: " + result + "\\n");
            } catch (Exception e) {
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog may already be null if onPause ran during the load.
            if (dialog != null) {
                dialog.dismiss();
            }
            // getData builds views, so it must run here on the UI thread and not in
            // doInBackground.
            getData(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing does not stop the Loader. It still calls getData when it finishes, but finds no
        // dialog to dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
