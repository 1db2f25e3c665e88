/*
 * Loads the current city's pharmacies from a server and shows each one as a card with opening
 * hours, website, address, a call action and a map popup. onCreate reads the city id from
 * preferences and starts a Loader. The Loader shows a progress dialog, posts the request in the
 * background, then dismisses the dialog and passes the reply to getData. getData inflates one row
 * per pharmacy and hides each section whose data is empty. Tapping a row's map area calls
 * initiatepopupwindow, which puts a marker at the pharmacy's coordinates and can hand them to
 * Google Maps navigation.
 */
package dranoro.com.arenysdemunt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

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

public class PharmacyList extends NavDrawer implements GetResponse, OnMapReadyCallback {
    RelativeLayout rlBack;
    /**
     * Progress dialog shared by the Loader and onPause. The map popup uses its own local Dialog
     * instead.
     */
    ProgressDialog dialog;
    ImageView ivBack;
    String sCityId;
    GoogleMap googleMap;
    /**
     * Set by initiatepopupwindow and read again later by its directions click, so they hold the
     * coordinates of the popup opened last.
     */
    Double dLat, dLon;
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back control starts Municipi as a new activity instead of finishing this
                // one.
                Intent i = new Intent(PharmacyList.this, Municipi.class);
                startActivity(i);
            }
        });
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES , Context.MODE_PRIVATE);
        sCityId = prefs.getString("CITYID", "");

        Loader loader = new Loader();
        loader.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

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
            // An empty or non-JSON result throws here. The catch logs and toasts it, and the table
            // stays empty.
            object = new JSONObject(data);
            final int status = object.getInt("status");
            final String message = object.getString("message");
            TableLayout tableLayout = (TableLayout) findViewById(R.id.table_pharmacylist);


            // A status other than 1 leaves the table empty with no message. Only a parse failure
            // produces the request_failed toast.
            if (status == 1) {

                String strresult = object.getString("result");
                JSONArray jsonArray = new JSONArray(strresult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    final String sId = c.getString("pharmacy_id");
                    final String sPharmName = c.getString("pharmacy_name");
                    final String sPharmUrl = c.getString("pharmacy_website");
                    final String sAddress = c.getString("pharmacy_address");
                    final String sOpeningTimes = c.getString("opening_time");
                    final String sContact = c.getString("pharmacy_contact_no");
                    // org.json's getString returns a JSON null as the text "null", which is why
                    // the coordinate check below compares against that text. A missing key throws
                    // instead, ends the loop, and keeps the rows already added.
                    final String sLat = c.getString("lat");
                    final String sLon = c.getString("lon");

                    TableRow tr = new TableRow(PharmacyList.this);
                    tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    LayoutInflater inflater = getLayoutInflater();
                    View row = inflater.inflate(R.layout.pharmacylist, null);

                    MyTextView tvPharmName = (MyTextView) row.findViewById(R.id.tv_pharmname);
                    final MyTextView tvPharmUrl = (MyTextView) row.findViewById(R.id.tv_pharmweb);
                    final MyTextView tvbsnss = (MyTextView) row.findViewById(R.id.tv_bsnss);
                    final MyTextView tvAddress = (MyTextView) row.findViewById(R.id.tv_pharmlocation);

                    //Business Hours
                    MyTextView tvBsnessHours = (MyTextView) row.findViewById(R.id.tv_businesshours);
                    MyTextView tvWeare = (MyTextView) row.findViewById(R.id.tv_myweopen);
                    MyTextView tvWeare2 = (MyTextView) row.findViewById(R.id.tv_myweopen2);
                    //Contact
                    ImageView ivPhone = (ImageView) row.findViewById(R.id.iv_phone);
                    final MyTextView tvContact = (MyTextView) row.findViewById(R.id.tv_phone);
                    //Public Hours
                    MyTextView tvPublic = (MyTextView) row.findViewById(R.id.tv_openpublic);
                    MyTextView tvOpenPublic = (MyTextView) row.findViewById(R.id.tv_openpublic_value);
                    RelativeLayout rlMap = (RelativeLayout) row.findViewById(R.id.rl_map);
                    RelativeLayout rlborder = (RelativeLayout) row.findViewById(R.id.rl_borderheading);
                    RelativeLayout rlPhone = (RelativeLayout) row.findViewById(R.id.rl_phones);
                    RelativeLayout rlBorder = (RelativeLayout) row.findViewById(R.id.rl_border);


                    // An empty opening time hides both the label and the value, so no bare heading
                    // is shown.
                    if (sOpeningTimes.equals("")) {

                        tvPublic.setVisibility(View.GONE);
                        tvOpenPublic.setVisibility(View.GONE);
                    } else {
                        tvPublic.setVisibility(View.VISIBLE);
                        tvOpenPublic.setVisibility(View.VISIBLE);
                        tvOpenPublic.setText(sOpeningTimes);
                    }

                    // If either coordinate is "null", the map area and both borders are hidden.
                    // The popup, which parses the coordinates as numbers, is then reachable only
                    // for rows that have coordinates.
                    if (sLat.equals("null") || sLon.equals("null")) {

                        rlMap.setVisibility(View.GONE);
                        rlborder.setVisibility(View.GONE);
                        rlBorder.setVisibility(View.GONE);
                    } else {
                        rlMap.setVisibility(View.VISIBLE);
                        rlborder.setVisibility(View.VISIBLE);
                        rlBorder.setVisibility(View.VISIBLE);
                    }

                    RelativeLayout rlMainLayout = (RelativeLayout) row.findViewById(R.id.rl_pharmacylist);

                    // The coordinates stay as strings until a tap, and are parsed only when the
                    // popup opens.
                    rlMap.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            initiatepopupwindow(sLat, sLon);
                        }
                    });

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. If no app handles it, the ActivityNotFoundException is caught and
                    // a toast is shown.
                    rlPhone.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                String p = "tel:" + sContact;
                                intent.setData(Uri.parse(p));
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    if (sPharmUrl.equals("")) {
                        tvPharmUrl.setVisibility(View.GONE);
                    } else {
                        tvPharmUrl.setVisibility(View.VISIBLE);
                        tvPharmUrl.setText(sPharmUrl);
                    }

                    tvPharmName.setText(sPharmName);
                    if (sAddress.equals("")) {
                        tvAddress.setVisibility(View.GONE);
                    } else {
                        tvAddress.setVisibility(View.VISIBLE);
                        tvAddress.setText(sAddress);
                    }


                    // This runs after the coordinate check, so it decides rlBorder last. For
                    // example, a pharmacy with coordinates but contact "" ends with the map
                    // visible and rlBorder hidden.
                    if (sContact.equals("")) {
                        rlPhone.setVisibility(View.GONE);
                        rlBorder.setVisibility(View.GONE);
                    } else {
                        rlPhone.setVisibility(View.VISIBLE);
                        rlBorder.setVisibility(View.VISIBLE);
                        tvContact.setText(sContact);
                    }

                    tableLayout.addView(row);

                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens a titleless dialog holding a MapView. The view must be driven by hand: Maps is
     * initialised first, then the MapView gets onCreate and onResume, and only then is the map
     * requested asynchronously so the marker and camera can be set.
     */
    private void initiatepopupwindow(String sLat, String sLon) {
        // This local dialog hides the progress-dialog field of the same name, so the cancel button
        // below dismisses only this popup.
        Dialog dialog = new Dialog(PharmacyList.this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mappopup);
        dialog.show();
        MapView mMapView = (MapView) dialog
                .findViewById(R.id.mapView);
        // Maps must be initialised before CameraUpdateFactory and marker options are used, or
        // building them fails.
        MapsInitializer.initialize(this);

        ImageView ivCancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        RelativeLayout rlDirection = (RelativeLayout) dialog.findViewById(R.id.rl_direction);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // For example, the texts "41.57" and "2.55" become 41.57 and 2.55. Non-numeric text throws
        // NumberFormatException here.
        dLat = Double.parseDouble(sLat);
        dLon = Double.parseDouble(sLon);

        System.out.println("Result of Latitude=" + dLat);
        final LatLng pharmacyLatLng = new LatLng(dLat, dLon);
        // MapView does not follow the dialog's lifecycle on its own, so onCreate and onResume are
        // forwarded here. Without onResume the map is not drawn.
        mMapView.onCreate(dialog.onSaveInstanceState());
        mMapView.onResume();
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The marker and the camera move are applied only once the map is delivered to
                // this callback, after the dialog is already on screen.
                if (googleMap != null) {
                    googleMap.addMarker(new MarkerOptions().position(pharmacyLatLng));
                    // Zoom level 17 shows the streets around the marker.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pharmacyLatLng, 17));
                }
            }
        });
        rlDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates are joined as latitude, comma, longitude, for example
                // 41.57,2.55. setPackage limits the intent to the Google Maps app, so it opens
                // navigation there rather than offering a chooser.
                String uri = "google.navigation:q=" + dLat + "," + dLon;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });
    }

    /**
     * Same task pattern as the notifications screen. It posts the key and city_id to the pharmacy
     * list endpoint and returns the reply text through the result field.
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

            // The themed constructor is only used from API 11, and older versions get the plain
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(PharmacyList.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(PharmacyList.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // The dialog is not cancelable, so the user waits for the reply or until onPause
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is the Url.pharmacy base with the get_pharmacy_list path appended.
                httpPost = new HttpPost(Url.pharmacy+"get_pharmacy_list");
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));

                httpPost.setEntity(entity);
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in PharmacyList: " + result);
            } catch (Exception e) {
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is null when onPause cleared it during loading.
            if (dialog != null) {
                dialog.dismiss();
            }
            // getData adds views, so it has to run here on the UI thread.
            getData(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing does not cancel the Loader. It still fills the table when it finishes, but finds
        // no dialog to dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
