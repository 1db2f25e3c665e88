/*
 * Lists the transport categories for the city saved in shared preferences, then adds a taxi entry
 * below them. onCreate reads CITYID and starts Loader. Loader posts the city id to the
 * get_transport_category endpoint off the main thread, and its onPostExecute passes the body to
 * getData, which adds one row per category. Only after that does it start TaxiLoader, so the two
 * requests run one after the other. TaxiLoader posts to get_taxis_list, and getTaxiData then adds
 * a single taxi row or hides the taxi table. A failed request leaves result empty, and the JSON
 * parsing then ends in a JSONException.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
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

public class Transport extends NavDrawer implements GetResponse {
    ImageView ivBack;
    RelativeLayout rlBack;
    /**
     * Name of the preferences file holding CITYID. TransportDetails uses the same name, so both
     * screens read the same city.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Read once in onCreate and sent by both loaders. It is the empty string when no CITYID has
     * been saved.
     */
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        // The back area simply finishes this activity, returning to the screen that started it.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences sr = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        sCityId = sr.getString("CITYID", "");

        // Loader starts the chain. TaxiLoader is started only from Loader.onPostExecute, so
        // category rows are always added before the taxi request begins.
        Loader loader = new Loader();
        loader.execute();
    }

    /**
     * Called on the worker thread. It joins lines with no separator, so "a\nb" becomes "ab"; that
     * does not matter for JSON, where newlines are only whitespace between tokens. The reader uses
     * the platform default charset, and the stream is closed before returning.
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

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
     * thread. The result field carries the body from one to the other and starts as "", so a
     * failed request hands "" to getData.
     */
    class Loader extends AsyncTask<Void, Void, Void> {
        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        String result = "";
        HttpResponse httpResponse;
        ProgressDialog dialog;
        public GetResponse getResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The themed constructor is used only from Honeycomb on; older devices get the default
            // dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                dialog = new ProgressDialog(Transport.this, ProgressDialog.THEME_HOLO_LIGHT);
            else {
                dialog = new ProgressDialog(Transport.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while loading; only
            // onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                httpclient = new DefaultHttpClient();
                // The transport actions live under the highlights module prefix, so the address is
                // that prefix plus the action name.
                httpPost = new HttpPost(Url.highlights + "get_transport_category");
                // A browser-compatible multipart form carrying two text parts, key and city_id.
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id", new StringBody(sCityId));
                httpPost.setEntity(reqEntity);
                httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream inputStream = httpEntity.getContent();
                // A missing content stream yields "Did not work!". That is not JSON, so getData
                // ends in the request_failed toast.
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";

                System.out.println("return data in TransPort: " + result);
            } catch (Exception e) {

                System.out.println("InputStream : " + e.getLocalizedMessage());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown())
                dialog.dismiss();
            // Runs on the UI thread, which getData needs because it adds views.
            getData(result);
            // Started here, after the category rows exist, so the taxi dialog appears once this
            // one has been handled.
            TaxiLoader loader = new TaxiLoader();
            loader.execute();
        }
    }

    /**
     * Expects an object with an integer status and a string message. When status is 1 it also
     * expects a result holding an array of objects with route_type. org.json's getString returns
     * the text of a nested array, so result parses whether it is sent as an array or as a string.
     * A missing key throws and shows the request_failed toast.
     */
    public void getData(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int success = response.getInt("status");
            String message = response.getString("message");
            // Any status other than 1 shows the server's message in a toast, prefixed by a space.
            if (success == 1) {
                String JSONString = response.getString("result");
                JSONArray jsonArray = new JSONArray(JSONString);
                TableLayout tlTransport = (TableLayout) findViewById(R.id.table_transport);
                JSONArray routes = new JSONArray();
                // An extra "P" entry is inserted right after the first category
                for (int i = 0; i < jsonArray.length(); i++) {
                    // With a server array of [T, B], routes becomes [T, P, B]. An empty server
                    // array gives no rows at all, not even P, because the insert happens only
                    // inside the loop at index 0.
                    if (i == 0) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("route_type","P");

                        routes.put(object);
                        routes.put(jsonObject);
                    } else {
                        routes.put(jsonArray.getJSONObject(i));
                    }

                }
                // Each entry becomes one inflated row, appended in order to table_transport.
                for (int j = 0; j < routes.length(); j++) {
                    JSONObject route = routes.getJSONObject(j);
                    // Final so the click listener below can capture it; the default listener sends
                    // this code to TransportDetails as TYPE.
                    final String sRouteType = route.getString("route_type");
                    TableRow row = new TableRow(this);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(params);
                    View child = getLayoutInflater().inflate(R.layout.transportlist, null);
                    MyTextView tvName = (MyTextView) child.findViewById(R.id.tv_name);
                    ImageView imgtransport = (ImageView) child.findViewById(R.id.iv_transport);
                    RelativeLayout rlTransport = (RelativeLayout) child.findViewById(R.id.rl_transport);
                    // This default listener is kept by every type except P, whose branch replaces
                    // it.
                    rlTransport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Transport.this, TransportDetails.class);
                            i.putExtra("TYPE", sRouteType);
                            startActivity(i);
                        }
                    });

                    // Maps type codes to a label and icon: T is train, B is bus, P gets a fixed
                    // title with the bus icon, and any other code shows "Others".
                    if (sRouteType.equals("T")) {
                        tvName.setText("Train");
                        imgtransport.setImageResource(R.drawable.train);
                    } else if (sRouteType.equals("P")) {
                        tvName.setText("Propers Autobusos La Riera");
                        imgtransport.setImageResource(R.drawable.bus);
                        // Replaces the listener so a P row opens the web view at LIVE_MAP instead
                        // of TransportDetails.
                        rlTransport.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Transport.this, CommonWebVIewActivity.class);
                                intent.putExtra(CommonWebVIewActivity.TITLE,getString(R.string.a1));
                                intent.putExtra(CommonWebVIewActivity.URL,Url.LIVE_MAP);
                                startActivity(intent);
                            }
                        });
                    } else if (sRouteType.equals("B")) {
                        tvName.setText("Bus");
                        imgtransport.setImageResource(R.drawable.bus);
                    } else {
                        tvName.setText("Others");
                        imgtransport.setImageResource(R.drawable.other);
                    }
                    tlTransport.addView(child);
                }
            } else {
                // Also reached for a status of 0 or any other value that is not 1.
                Toast.makeText(getBaseContext(), " " + message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Also reached when the loader failed, because "" and "Did not work!" are not valid
            // JSON objects.
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same request pattern as Loader, with its own progress dialog, but posts to
     * get_taxis_list and hands the body to getTaxiData.
     */
    class TaxiLoader extends AsyncTask<Void, Void, Void> {
        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        String result = "";
        HttpResponse httpResponse;
        ProgressDialog dialog;
        public GetResponse getResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                dialog = new ProgressDialog(Transport.this, ProgressDialog.THEME_HOLO_LIGHT);
            else {
                dialog = new ProgressDialog(Transport.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                httpclient = new DefaultHttpClient();
                // Uses the same highlights prefix as the category request, with a different action
                // name.
                httpPost = new HttpPost(Url.highlights + "get_taxis_list");
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id", new StringBody(sCityId));
                httpPost.setEntity(reqEntity);
                httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";

                System.out.println("return data in Taxi: " + result);
            } catch (Exception e) {

                System.out.println("InputStream : " + e.getLocalizedMessage());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown())
                dialog.dismiss();
            // This ends the chain; nothing is started after the taxi data.
            getTaxiData(result);
        }
    }

    /**
     * Uses the same status, message and result structure as getData. A status other than 1 does
     * nothing: no toast is shown, and the taxi table keeps its layout visibility.
     */
    public void getTaxiData(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int success = response.getInt("status");
            String message = response.getString("message");
            if (success == 1) {
                String JSONString = response.getString("result");
                final JSONArray jsonArray = new JSONArray(JSONString);
                // The whole array is serialized once and passed as the TAXIARR extra, so TaxiList
                // gets the full list from this single row.
                final String sTaxiarray = jsonArray.toString();

                TableLayout tlTaxi = (TableLayout) findViewById(R.id.table_taxi);
                // An empty list hides the table. Otherwise exactly one row is added however many
                // taxis there are, so three taxis still give one row.
                if (jsonArray.length() < 1) {
                    tlTaxi.setVisibility(View.GONE);

                } else {
                    tlTaxi.setVisibility(View.VISIBLE);
                    View child = getLayoutInflater().inflate(R.layout.taxilist, null);
                    RelativeLayout rlTaxi = (RelativeLayout) child.findViewById(R.id.rl_taxi);
                    rlTaxi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Transport.this, TaxiList.class);
                            i.putExtra("TAXIARR", sTaxiarray);
                            startActivity(i);
                        }
                    });
                    tlTaxi.addView(child);
                }
            }
        } catch (JSONException e) {
            // Only printed, unlike getData, so a malformed taxi response leaves the screen
            // unchanged.
            e.printStackTrace();
        }
    }
}
