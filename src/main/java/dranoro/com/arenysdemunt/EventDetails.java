/*
 * Shows the details of one event. onCreate reads the city id from shared preferences and the event
 * id from the launching intent, then starts Loader, which posts both ids as a multipart form on a
 * background thread. Loader hands the raw response text to getData, which parses the JSON and
 * shows or hides each label-and-value pair depending on whether its field is blank. getData also
 * starts one DownloadImageTask per photo and wires up the map, the PDF row and the directions
 * button. Tapping a photo calls loadPhoto with the list of non-empty photo URLs. getData writes
 * sPDF, dLat and dLon, and click listeners read them later at tap time.
 */
package dranoro.com.arenysdemunt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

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

/**
 * Implements GetResponse so that Loader can deliver its response text through getData once the
 * request finishes.
 */
public class EventDetails extends NavDrawer implements GetResponse {
    ImageView ivBack;
    FrameLayout flMap;
    ImageView ivEvent1, ivEvent2, ivEvent3, ivEvent4, ivEvent5, ivDirection;
    MyTextView tvEventName, tvVenue, tvMyVenue, tvAddress, tvAddressDtls, tvTime, tvPDF,
            tvMyTime, tvType, tvMyType, tvRequire, tvMyRequire, tvFees, tvMyFees, tvClub, tvClubName, tvDesc, tvMap, tvAge,
            tvAgeName, tvDirection;
    /**
     * sPDF is written in getData and read only when the download row is tapped. sCityId and
     * sEventId are set in onCreate before Loader starts and are sent as form fields.
     */
    String sPDF, sDateTime, sTotalDate, sCityId, sEventId, sTotalTime;
    public static final String MyPREFERENCES = "MyPrefs";
    RelativeLayout rlDownload, rlBack, rlEventDirection;
    ScrollView svEvent;
    MyTextView nMyTextView;
    private GoogleMap mMap;
    /**
     * Boxed so that null can mean no location. They stay null unless a response element has both
     * coordinates non-blank, and getData checks for null to decide whether to show the map.
     */
    Double dLat, dLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);

        nMyTextView = (MyTextView) findViewById(R.id.tv_eventdesc);
        tvEventName = (MyTextView) findViewById(R.id.tv_eventname);
        tvVenue = (MyTextView) findViewById(R.id.tv_event_venue);
        tvMyVenue = (MyTextView) findViewById(R.id.tv_event_myvenue);
        tvAddress = (MyTextView) findViewById(R.id.tv_event_address);
        tvAddressDtls = (MyTextView) findViewById(R.id.tv_event_addressdtls);
        tvTime = (MyTextView) findViewById(R.id.tv_event_time);
        tvPDF = (MyTextView) findViewById(R.id.tv_pdf1);
        tvMyTime = (MyTextView) findViewById(R.id.tv_event_timename);
        tvType = (MyTextView) findViewById(R.id.tv_event_type);
        tvMyType = (MyTextView) findViewById(R.id.tv_event_typename);
        tvRequire = (MyTextView) findViewById(R.id.tv_event_feesrequire);
        tvMyRequire = (MyTextView) findViewById(R.id.tv_event_feesrequirename);
        tvFees = (MyTextView) findViewById(R.id.tv_event_fees);
        tvMyFees = (MyTextView) findViewById(R.id.tv_event_feesname);
        tvClub = (MyTextView) findViewById(R.id.tv_event_club);
        tvClubName = (MyTextView) findViewById(R.id.tv_event_clubname);
        tvDesc = (MyTextView) findViewById(R.id.tv_eventdesc);
        tvMap = (MyTextView) findViewById(R.id.tv_eventloc);

        ivEvent1 = (ImageView) findViewById(R.id.iv_eventimg);
        ivEvent2 = (ImageView) findViewById(R.id.iv_eventimg2);
        ivEvent3 = (ImageView) findViewById(R.id.iv_eventimg3);
        ivEvent4 = (ImageView) findViewById(R.id.iv_eventimg4);
        ivEvent5 = (ImageView) findViewById(R.id.iv_eventimg5);
        flMap = (FrameLayout) findViewById(R.id.fl_map);

        tvAge = (MyTextView) findViewById(R.id.tv_age);
        tvAgeName = (MyTextView) findViewById(R.id.tv_agename);
        tvDirection = (MyTextView) findViewById(R.id.tv_direction);

        ivDirection = (ImageView) findViewById(R.id.iv_direction);
        svEvent = (ScrollView) findViewById(R.id.sv_event);
        rlEventDirection = (RelativeLayout) findViewById(R.id.rl_event_direction);

        rlDownload = (RelativeLayout) findViewById(R.id.rl_dwnld);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);

        // The city id comes from the preferences file named by MyPREFERENCES. An absent key yields
        // an empty string, which is still sent as city_id.
        SharedPreferences pref = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        sCityId = pref.getString("CITYID", "");
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and the getString call would then throw.
        sEventId = getIntent().getExtras().getString("EVENTID");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loader calls back into getData on the UI thread, so every view lookup above must finish
        // before the request starts.
        new Loader().execute();

    }

    /**
     * Appends lines with no separator, so line breaks in the body are dropped while JSON structure
     * survives. The stream is closed after readLine returns null at end of stream.
     */
    private String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String result = "";
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }

    @Override
    public void getData(String result) {
        try {

            // The screen width in pixels, used below as the minimum width of each photo view.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            JSONObject jobj = new JSONObject(result);
            int status = jobj.getInt("status");
            String message = jobj.getString("message");
            if (status == 1) {

                String sData = jobj.getString("result");
                JSONArray jArray = new JSONArray(sData);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject job = jArray.getJSONObject(i);
                    String sClubName = job.getString("club_name");
                    String sEventTitle = job.getString("event_title");
                    String sEventDate = job.getString("event_rss_date");
                    // Required fields, not all displayed; a missing one aborts parsing
                    job.getString("event_start_time");
                    job.getString("event_end_date");
                    job.getString("event_end_time");
                    String sEventCategoryName = job.getString("event_rss_category_name");
                    job.getString("entry_fee");
                    String sAddress = job.getString("event_address");
                    String sLat = job.getString("event_lat");
                    String sLon = job.getString("event_lon");
                    // Both coordinates must be non-blank to be parsed. Otherwise dLat and dLon
                    // keep whatever they held before, which is null on the first load.
                    if (!Utils.isBlankOrNull(sLat) && !Utils.isBlankOrNull(sLon)) {
                        dLat = Double.parseDouble(sLat);
                        dLon = Double.parseDouble(sLon);
                    }
                    String sDetails = job.getString("event_details");
                    String sPDFFile = job.getString("event_rss_pdf");

                    String sEventImg1 = job.getString("event_photo_1");
                    String sEventImg2 = job.getString("event_photo_2");
                    String sEventImg3 = job.getString("event_photo_3");
                    String sEventImg4 = job.getString("event_photo_4");
                    String sEventImg5 = job.getString("event_photo_5");

                    String sEventAge = job.getString("min_age");
                    System.out.println("My Picture=" + sEventImg5);
                    if (!Utils.isBlankOrNull(sEventDate))
                        sDateTime = sEventDate;
                    else
                        sDateTime = "";

                    // A non-blank PDF URL shows the download row, labelled with the name
                    // Utils.getFileName derives from the URL. A blank one hides the row and clears
                    // sPDF.
                    if (!Utils.isBlankOrNull(sPDFFile)) {
                        sPDF = sPDFFile;
                        rlDownload.setVisibility(View.VISIBLE);
                        tvPDF.setText(Utils.getFileName(sPDFFile));
                    } else {
                        rlDownload.setVisibility(View.GONE);
                        sPDF = "";
                    }


                    // Holds only the non-empty photo URLs, in order, so indices shift. With only
                    // photos 1 and 3 set, the list is [photo1, photo3], and each view's listener
                    // opens the pager at its own URL's index. It is final because the click
                    // listeners below capture it.
                    final ArrayList<String> arrayImg = new ArrayList<String>();
                    if(!sEventImg1.equals(""))
                    {
                        arrayImg.add(sEventImg1);
                    }
                    if(!sEventImg2.equals(""))
                    {
                        arrayImg.add(sEventImg2);
                    }
                    if(!sEventImg3.equals(""))
                    {
                        arrayImg.add(sEventImg3);
                    }
                    if(!sEventImg4.equals(""))
                    {
                        arrayImg.add(sEventImg4);
                    }
                    if(!sEventImg5.equals(""))
                    {
                        arrayImg.add(sEventImg5);
                    }



                    if (Utils.isBlankOrNull(sEventAge)) {
                        tvAge.setVisibility(View.GONE);
                        tvAgeName.setVisibility(View.GONE);

                    } else {
                        tvAge.setVisibility(View.VISIBLE);
                        tvAgeName.setVisibility(View.VISIBLE);
                        tvAgeName.setText(sEventAge);
                    }

                    // The map and its label start hidden, and the coordinate check further down
                    // shows them again when a location exists.
                    flMap.setVisibility(View.GONE);
                    tvMap.setVisibility(View.GONE);

                    if (Utils.isBlankOrNull(sClubName)) {
                        tvClub.setVisibility(View.GONE);
                        tvClubName.setVisibility(View.GONE);

                    } else {
                        tvClub.setVisibility(View.VISIBLE);
                        tvClubName.setVisibility(View.VISIBLE);
                        tvClubName.setText(sClubName);
                    }

                    if (Utils.isBlankOrNull(sDateTime)) {
                        tvTime.setVisibility(View.GONE);
                        tvMyTime.setVisibility(View.GONE);

                    } else {
                        tvTime.setVisibility(View.VISIBLE);

                        tvMyTime.setVisibility(View.VISIBLE);
                        tvMyTime.setText(sDateTime);
                    }


                    if (Utils.isBlankOrNull(sEventCategoryName)) {
                        tvType.setVisibility(View.GONE);
                        tvMyType.setVisibility(View.GONE);

                    } else {
                        tvType.setVisibility(View.VISIBLE);
                        tvMyType.setText(sEventCategoryName);
                    }
                    // The fee label and value stay hidden whatever the response holds.
                    tvFees.setVisibility(View.GONE);
                    tvMyFees.setVisibility(View.GONE);


                    if (Utils.isBlankOrNull(sAddress)) {
                        tvVenue.setVisibility(View.GONE);
                        tvMyVenue.setVisibility(View.GONE);

                    } else {
                        tvVenue.setVisibility(View.VISIBLE);
                        tvMyVenue.setVisibility(View.VISIBLE);
                        tvMyVenue.setText(sAddress);
                    }

                    // Using the screen width as the minimum width makes each photo view at least
                    // as wide as the display.
                    ivEvent1.setMinimumWidth(width);
                    ivEvent1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // If two photo fields hold the same URL, indexOf returns the first
                            // match, so both views open the pager at that same position.
                            loadPhoto(arrayImg, arrayImg.indexOf(sEventImg1));
                        }
                    });

                    ivEvent2.setMinimumWidth(width);
                    ivEvent2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            loadPhoto(arrayImg, arrayImg.indexOf(sEventImg2));
                        }
                    });

                    ivEvent3.setMinimumWidth(width);
                    ivEvent3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            loadPhoto(arrayImg, arrayImg.indexOf(sEventImg3));
                        }
                    });

                    ivEvent4.setMinimumWidth(width);
                    ivEvent4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            loadPhoto(arrayImg, arrayImg.indexOf(sEventImg4));
                        }
                    });

                    ivEvent5.setMinimumWidth(width);
                    ivEvent5.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            loadPhoto(arrayImg, arrayImg.indexOf(sEventImg5));
                        }
                    });
                    // Reads sPDF at tap time rather than capturing sPDFFile, so the row opens the
                    // URL from the most recently parsed element.
                    rlDownload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(sPDF);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    // Each non-blank photo URL starts its own DownloadImageTask, which fills its
                    // view whenever its download completes, in no fixed order. Blank URLs hide
                    // their view.
                    if (Utils.isBlankOrNull(sEventImg1)) {
                        ivEvent1.setVisibility(View.GONE);
                    } else {

                        ivEvent1.setVisibility(View.VISIBLE);
                        new DownloadImageTask(ivEvent1).execute(sEventImg1);

                    }
                    if (Utils.isBlankOrNull(sEventImg2)) {
                        ivEvent2.setVisibility(View.GONE);
                    } else {

                        ivEvent2.setVisibility(View.VISIBLE);
                        new DownloadImageTask(ivEvent2).execute(sEventImg2);

                    }
                    if (Utils.isBlankOrNull(sEventImg3)) {
                        ivEvent3.setVisibility(View.GONE);
                    } else {

                        ivEvent3.setVisibility(View.VISIBLE);
                        new DownloadImageTask(ivEvent3).execute(sEventImg3);

                    }
                    if (Utils.isBlankOrNull(sEventImg4)) {
                        ivEvent4.setVisibility(View.GONE);
                    } else {

                        ivEvent4.setVisibility(View.VISIBLE);
                        new DownloadImageTask(ivEvent4).execute(sEventImg4);

                    }
                    if (Utils.isBlankOrNull(sEventImg5)) {
                        ivEvent5.setVisibility(View.GONE);
                    } else {

                        ivEvent5.setVisibility(View.VISIBLE);
                        new DownloadImageTask(ivEvent5).execute(sEventImg5);

                    }


                    // The view with id tv_eventn is toggled together with the title value, so both
                    // appear or disappear as a pair. The description below follows the same
                    // pattern with tv_eventd.
                    if (Utils.isBlankOrNull(sEventTitle)) {
                        tvEventName.setVisibility(View.GONE);
                        findViewById(R.id.tv_eventn).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tv_eventn).setVisibility(View.VISIBLE);
                        tvEventName.setVisibility(View.VISIBLE);
                        tvEventName.setText(sEventTitle);
                    }
                    if (Utils.isBlankOrNull(sDetails)) {
                        findViewById(R.id.tv_eventd).setVisibility(View.GONE);
                        tvDesc.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tv_eventd).setVisibility(View.VISIBLE);
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(sDetails);
                    }

                    // With coordinates, this shows the map and the directions controls, then
                    // requests the map asynchronously. The layout must contain a
                    // SupportMapFragment with id map. The callback reads dLat and dLon only when
                    // it runs.
                    if (dLat == null || dLon == null) {
                        flMap.setVisibility(View.GONE);
                        tvMap.setVisibility(View.GONE);
                    } else {
                        flMap.setVisibility(View.VISIBLE);
                        tvMap.setVisibility(View.VISIBLE);
                        tvDirection.setVisibility(View.VISIBLE);
                        ivDirection.setVisibility(View.VISIBLE);
                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                mMap = googleMap;
                                LatLng latLng = new LatLng(dLat, dLon);
                                mMap.addMarker(new MarkerOptions().position(latLng));
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                mMap.getUiSettings().setZoomGesturesEnabled(true);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                // Centers on the marker immediately, then animates to zoom level
                                // 12 around it.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                            }
                        });
                    }
                    // On tap, builds a navigation URI from the current dLat and dLon; for example
                    // 41.5 and 2.5 give google.navigation:q=41.5,2.5. setPackage limits the intent
                    // to the maps app package.
                    rlEventDirection.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + dLat + "," + dLon);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        }
                    });


                }
            } else {
                // Any status other than 1 shows the server's message in a long toast.
                Toast.makeText(getBaseContext(), " " + message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Covers missing keys, a non-JSON body and the empty string left by a failed request.
            // Each of these shows the request_failed toast.
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Downloads one image URL on a background thread and sets the decoded bitmap on the view given
     * to the constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used. On any exception, or when decodeStream cannot decode the
         * data, bmp stays null and onPostExecute sets a null bitmap, which leaves the view empty.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bmp = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Posts the city and event ids while a non-cancelable progress dialog covers the screen, then
     * dismisses the dialog and passes the body to getData.
     */
    class Loader extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        HttpClient httpclient;
        HttpResponse httpResponse;
        HttpGet httpGet;
        HttpPost httpPost;
        public GetResponse getResponse = null;
        String result = "";
        /**
         * Built from the Url.event base plus the action name.
         */
        String uri = Url.event + "get_event_details";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The Holo light dialog theme constant exists only from Honeycomb onward, so older
            // devices get the default dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(EventDetails.this,
                        ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(EventDetails.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog before the response arrives
            // and getData runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            InputStream inputStream;
            try {
                httpclient = new DefaultHttpClient();
                httpPost = new HttpPost(uri);
                // A browser-compatible multipart form with three text parts: key, city_id and
                // event_id.
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id", new StringBody(sCityId));
                reqEntity.addPart("event_id", new StringBody(sEventId));

                httpPost.setEntity(reqEntity);

                // A blocking network call, which is allowed here because doInBackground runs off
                // the UI thread.
                httpResponse = httpclient.execute(httpPost);

                inputStream = httpResponse.getEntity().getContent();

                // With no content, result becomes a non-JSON string, so getData ends in its
                // JSONException branch and shows request_failed.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                System.out.println("return data in EventDetails: " + result);

            } catch (Exception e) {
                // Errors are only printed. result keeps its initial empty string, which new
                // JSONObject rejects in getData.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown())
                dialog.dismiss();
            // Runs on the UI thread, so getData may update views directly.
            getData(this.result);

        }

    }


    /**
     * Opens a fullscreen, untitled dialog whose ViewPager pages through imageList, starting at
     * position. The cancel icon dismisses the dialog.
     */
    private void loadPhoto(ArrayList<String> imageList, int position) {
        final Dialog settingsDialog = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // requestWindowFeature must be called before setContentView, or the window rejects it.
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set view
        settingsDialog.setContentView(R.layout.fulleventpic);
        settingsDialog.show();
        // The pager and cancel views are looked up in the dialog's own layout, not the activity's.
        ViewPager pager = (ViewPager) settingsDialog.findViewById(R.id.pager);
        ImageView ivCancel = (ImageView) settingsDialog.findViewById(R.id.iv_cancel);
        FullScreenImageAdapter adapter = new FullScreenImageAdapter(EventDetails.this,
                imageList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });

    }

}
