/*
 * Shows one club's details. onCreate reads the city id from shared preferences and the club id
 * from the intent, then starts Loader. Loader posts both ids to the club service off the main
 * thread and hands the raw reply to getData. getData parses the JSON and shows or hides each
 * section, and it sets up the map, the navigation shortcut, the event rows, the gallery link and
 * the collapsible headers. Views must be bound in onCreate before Loader runs, since getData
 * writes to them on the UI thread.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.RoundedImageView;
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
 * Implements GetResponse so that getData is where the club reply is parsed; Loader calls it from
 * onPostExecute on the UI thread.
 */
public class ClubDetails extends NavDrawer implements GetResponse
{
    /**
     * Assigned only inside the map-ready callback, so it stays null until the fragment reports the
     * map is ready.
     */
    private GoogleMap mMap;
    ImageView ivBack,ivOrga,ivLoc,ivDirection,ivEvent;
    Button bttnGallery;
    /**
     * Each hdng* row is a tappable header that toggles its panel (hdngOrgani to rlOrgani,
     * hdngEvent to the events table, hdngMap to rlAddr) and swaps its icon between plus and minus.
     */
    RelativeLayout hdngOrgani,hdngEvent,rlOrgani,rlAddr,rlBack,hdngMap,rlClubDirection;
    /**
     * sClubId comes from the CLUBID intent extra and sCityId from the stored CITYID preference;
     * both are sent as form fields, and sClubId is also handed to the gallery.
     */
    String sClubId,sCityId;
    FrameLayout flMap;
    MyTextView tvMap,tvName,tvType,tvTypedtls,tvEmail,tvEmaildtls,tvPhonename,tvPhonedtls,tvWebSite,
            tvWebsitedtls,tvAddress,tvAddressDtls,tvDetails,tvDirection;
    ScrollView svClub;
    RoundedImageView ivClubImage;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Boxed so that null can mean "no coordinates yet"; the map is shown only when both are set,
     * and the directions tap and the map callback read them later, not when they are assigned.
     */
    Double dLat,dLon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);

        ivOrga = (ImageView)findViewById(R.id.iv_organization);
        ivLoc = (ImageView) findViewById(R.id.iv_location);
        ivEvent = (ImageView) findViewById(R.id.iv_events);
        rlOrgani = (RelativeLayout)findViewById(R.id.rl_organizationdetails);
        rlAddr = (RelativeLayout)findViewById(R.id.rl_addressdetails);
        hdngOrgani = (RelativeLayout)findViewById(R.id.rl_organiztiontitle);
        hdngMap =(RelativeLayout)findViewById(R.id.rl_address);
        hdngEvent = (RelativeLayout)findViewById(R.id.rl_events);
        bttnGallery = (Button)findViewById(R.id.bt_gallery);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvName = (MyTextView)findViewById(R.id.tv_name);
        tvDetails = (MyTextView)findViewById(R.id.tv_aboutclubdtls);
        tvAddressDtls = (MyTextView)findViewById(R.id.tv_addressdtls);
        tvPhonename = (MyTextView)findViewById(R.id.tv_phone);
        tvPhonedtls = (MyTextView)findViewById(R.id.tv_phonevalue);
        tvAddress = (MyTextView)findViewById(R.id.tv_address);
        tvWebSite = (MyTextView)findViewById(R.id.tv_clubweb);
        tvWebsitedtls = (MyTextView)findViewById(R.id.tv_clubweb_value);
        tvMap = (MyTextView)findViewById(R.id.tv_mapname);
        flMap = (FrameLayout)findViewById(R.id.fl_clubmap);
        tvType = (MyTextView)findViewById(R.id.tv_type);
        tvTypedtls = (MyTextView)findViewById(R.id.tv_typename);
        svClub = (ScrollView)findViewById(R.id.sv_club);
        tvDirection = (MyTextView)findViewById(R.id.tv_direction);
        ivDirection = (ImageView)findViewById(R.id.iv_direction);
        rlClubDirection = (RelativeLayout)findViewById(R.id.rl_club_direction);
        ivClubImage = (RoundedImageView)findViewById(R.id.iv_imagescreen);

        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reads key CITYID from the "MyPrefs" file and falls back to an empty string, which is
        // then sent as city_id unchanged.
        SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        sCityId=pref.getString("CITYID","");
        sClubId=getIntent().getExtras().getString("CLUBID");
        // Started last, after every view is bound, because the reply is applied to those views in
        // getData.
        new Loader().execute();
    }
    /**
     * Runs the club details request. onPreExecute shows a blocking progress dialog, and
     * doInBackground makes the network call on a worker thread and stores the reply text in
     * result. onPostExecute then removes the dialog and passes result to getData.
     */
    class Loader extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog pd;
        HttpClient httpclient;
        HttpPost httpPost;
        HttpResponse httpResponse;
        HttpGet httpGet;
        public GetResponse getResponse = null;
        /**
         * Stays empty if the request throws, so getData then fails to parse it, fills no view and
         * toasts the failure.
         */
        String result="";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The Holo light dialog theme exists from Honeycomb on; older platforms get the
            // default dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pd = new ProgressDialog(ClubDetails.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            else
            {
                pd = new ProgressDialog(ClubDetails.this);
            }
            pd.setMessage(Html.fromHtml("<b>Loading...</b>"));
            pd.setIndeterminate(true);
            // Not cancelable, so the screen stays blocked until the reply has been handled.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                httpclient = new DefaultHttpClient();
                httpPost = new HttpPost(Url.club+"get_club_details");
                // The form is sent as multipart parts in browser-compatible mode, with three
                // fields: key, city_id and club_id.
                MultipartEntity builder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("key", new StringBody("YOUR_API_KEY"));
                builder.addPart("city_id",new StringBody(sCityId));
                builder.addPart("club_id", new StringBody(sClubId));
                httpPost.setEntity(builder);
                // A blocking call, allowed here only because doInBackground runs off the UI
                // thread.
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                {
                    result = convertInputStreamToString(inputStream);
                }
                else
                {
                    // An entity without content yields this text, which is not JSON, so getData
                    // fails to parse it and shows the failure toast.
                    result = "Did not work!";
                }
                System.out.println("return data in ClubDetails: " + result);
            }
            catch (Exception e)
            {
                // Any failure is printed here, result keeps its last value, and getData toasts it.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed before getData runs, whatever the reply holds.
            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if(pd!=null && pd.getWindow().getDecorView().isShown()) {
                pd.dismiss();
            }
            getData(Loader.this.result);
        }

    }
    /**
     * Reads the stream line by line and joins the lines with no separator, so the lines
     * {"status":1, and "message":"ok"} become one JSON text. Line breaks between JSON tokens are
     * only whitespace, so parsing is unaffected. The stream is closed here, after the last line is
     * read.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        /* Close Stream */
        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }
    /**
     * Expects an object with status, message and result; only status 1 fills the screen, and any
     * other status leaves the layout as inflated. Malformed text or a missing key throws
     * JSONException, which is caught at the end with a toast.
     */
    @Override
    public void getData(String result)
    {
        try {
            JSONObject jo = new JSONObject(result);
            int status = jo.getInt("status");
            String message = jo.getString("message");
            if (status == 1)
            {
                // getString returns the array's text whether the server sends an array or a string
                // holding one, so parsing it again gives the same JSONArray either way.
                String res = jo.getString("result");
                JSONArray jrr = new JSONArray(res);
                // Each entry rewrites the same views, so with several entries the last one's
                // fields stay visible, while event rows from every entry pile up in the one table.
                for (int i=0;i<jrr.length();i++)
                {
                    JSONObject joo = jrr.getJSONObject(i);
                    String clubId = joo.getString("club_id");
                    String clubName = joo.getString("club_name");
                    String aboutClub = joo.getString("about_club");
                    String clubAddress = joo.getString("club_address");
                    String clubPhone = joo.getString("club_contact_details");
                    String lat = joo.getString("lat");
                    String lon = joo.getString("lon");
                    String clubWebsite=joo.getString("club_website");
                    String clubType = joo.getString("club_type");
                    // Both arrays must be present, or the whole update aborts; spicArray keeps the
                    // photo list as text for the gallery intent.
                    JSONArray picArr = joo.getJSONArray("photo_caption");
                    JSONArray eventArr = joo.getJSONArray("event");
                    String spicArray = picArr.toString();
                    // An empty value hides both the label and the value; address, phone and
                    // website below follow the same rule.
                    if(clubType.equals(""))
                    {
                        tvType.setVisibility(View.GONE);
                        tvTypedtls.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvType.setVisibility(View.VISIBLE);
                        tvTypedtls.setVisibility(View.VISIBLE);
                        tvTypedtls.setText(clubType);
                    }
                    // An empty coordinate hides the map; otherwise both are parsed, so "41.5" and
                    // "2.6" become 41.5 and 2.6.
                    if (lat.equals("") || lon.equals(""))
                    {
                        flMap.setVisibility(View.GONE);
                        tvMap.setVisibility(View.GONE);
                    }
                    else
                    {
                        dLat=Double.parseDouble(lat);
                        dLon=Double.parseDouble(lon);
                    }

                    // getString never yields null here (a missing key throws instead), so the name
                    // view is always shown.
                    if(clubName!=null)
                    {
                        tvName.setVisibility(View.VISIBLE);
                        tvName.setText(clubName);
                    }
                    if(clubAddress.equals(""))
                    {
                        tvAddressDtls.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvAddressDtls.setVisibility(View.VISIBLE);
                        tvAddressDtls.setText(clubAddress);
                    }
                    if (clubPhone.equals(""))
                    {
                        tvPhonename.setVisibility(View.GONE);
                        tvPhonedtls.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvPhonename.setVisibility(View.VISIBLE);
                        tvPhonedtls.setVisibility(View.VISIBLE);
                        tvPhonedtls.setText(clubPhone);
                    }
                    if (clubWebsite.equals(""))
                    {
                        tvWebSite.setVisibility(View.GONE);
                        tvWebsitedtls.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvWebSite.setVisibility(View.VISIBLE);
                        tvWebsitedtls.setVisibility(View.VISIBLE);
                        tvWebsitedtls.setText(clubWebsite);
                    }

                    // Without photos the gallery button is hidden.
                    if(picArr.length()<1)
                    {
                        bttnGallery.setVisibility(View.GONE);
                    }
                    else
                    {
                        bttnGallery.setVisibility(View.VISIBLE);
                    }
                    // Tests the fields, which keep any value set by an earlier entry of the loop,
                    // not just this entry's strings.
                    if( dLat!=null && dLon!=null)
                    {
                        flMap.setVisibility(View.VISIBLE);
                        tvMap.setVisibility(View.VISIBLE);
                        tvDirection.setVisibility(View.VISIBLE);
                        ivDirection.setVisibility(View.VISIBLE);
                        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().
                                findFragmentById(R.id.map);
                        // The map loads asynchronously and the callback runs on the UI thread. It
                        // adds one marker, switches to hybrid imagery, centres on the point with
                        // moveCamera and then animates to zoom level 18.
                        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                mMap = googleMap;
                                LatLng locDetails = new LatLng(dLat, dLon);
                                mMap.addMarker(new MarkerOptions().position(locDetails));
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                mMap.getUiSettings().setZoomGesturesEnabled(true);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(locDetails));
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locDetails, 18));
                            }
                        });
                    }
                    else
                    {
                        flMap.setVisibility(View.GONE);
                        tvMap.setVisibility(View.GONE);
                    }

                    // Opens turn-by-turn navigation in the Google Maps app; coordinates 41.5 and
                    // 2.6 give "google.navigation:q=41.5,2.6". The fields are read at tap time.
                    rlClubDirection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+dLat+","+dLon);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        }
                    });


                    // The events table lives in the activity layout; each event found is appended
                    // to it as a new row.
                    TableLayout resultTable = (TableLayout)findViewById(R.id.table_events);
                    for (int j=0;j<eventArr.length();j++)
                    {
                        JSONObject joup= eventArr.getJSONObject(j);
                        String sEventid =  joup.getString("event_id");
                        String sTitle = joup.getString("event_title");
                        String sSDate = joup.getString("event_start_date");
                        String sSTime = joup.getString("event_start_time");
                        String sEDate = joup.getString("event_end_date");
                        String sETime = joup.getString("event_end_time");

                        // For start date D1, end date D2 and times T1 and T2, this gives "D1 To D2
                        // || T1 To T2".
                        String sDate = sSDate +" To "+sEDate+" || "+sSTime+" To "+sETime;

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams tp = new TableRow.LayoutParams
                                (TableRow.LayoutParams.WRAP_CONTENT);
                        tr.setLayoutParams(tp);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        // Each event gets its own inflated row, and sEventid is captured per row,
                        // so a tap opens EventDetails for that event through the EVENTID extra.
                        View apv = layoutInflater.inflate(R.layout.clubeventlist,null);

                        MyTextView tvName = (MyTextView)apv.findViewById(R.id.tv_clubname);
                        MyTextView tvDate = (MyTextView)apv.findViewById(R.id.tv_eventdatename);
                        RelativeLayout aRlEvent = (RelativeLayout)apv.findViewById(R.id.rl_clubevent);
                        Button b=(Button)apv.findViewById(R.id.bt_more);
                        // The More button and the whole row both open the same event screen.
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent(ClubDetails.this,EventDetails.class);
                                in.putExtra("EVENTID",sEventid);
                                startActivity(in);
                            }
                        });
                        aRlEvent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent(ClubDetails.this,EventDetails.class);
                                in.putExtra("EVENTID",sEventid);
                                startActivity(in);
                            }
                        });

                        tvName.setText(sTitle);
                        tvDate.setText(sDate);
                        // The inflated view itself is added to the table.
                        resultTable.addView(apv);
                    }

                    // Photo URLs come from photo_caption. An empty one makes the club image
                    // INVISIBLE, so it keeps its space; otherwise the image is downloaded in the
                    // background.
                    for (int xy=0;xy<picArr.length();xy++)
                    {
                        JSONObject j = picArr.getJSONObject(0);
                        String sPicCap = j.getString("photo_caption");
                        System.out.println("My Club Photo="+sPicCap);
                        if(sPicCap.equals(""))
                        {
                            ivClubImage.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            ivClubImage.setVisibility(View.VISIBLE);
                            new DownloadImageTask( ivClubImage).execute(sPicCap);
                        }
                    }
                    // Passes the photo array as JSON text under IMGARR and the club id under MYID;
                    // ClubGallery parses the text back and uses the id to return here.
                    bttnGallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in = new Intent(ClubDetails.this,ClubGallery.class);
                            in.putExtra("IMGARR",spicArray);
                            in.putExtra("MYID",sClubId);
                            startActivity(in);
                        }
                    });

                    // The events header is hidden when the club has no events.
                    if(eventArr.length()<1)
                    {
                        hdngEvent.setVisibility(View.GONE);
                    }
                    else
                    {
                        hdngEvent.setVisibility(View.VISIBLE);
                    }
                    // Toggles the events table between shown and hidden, with the minus icon while
                    // it is open; the starting state comes from the layout.
                    hdngEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (resultTable.getVisibility() == View.GONE)
                            {
                                resultTable.setVisibility(View.VISIBLE);
                                ivEvent.setImageResource(R.drawable.minus);
                            }
                            else
                            {
                                resultTable.setVisibility(View.GONE);
                                ivEvent.setImageResource(R.drawable.plus);
                            }
                        }
                    });
                    // Hidden only when the description is empty and there are no photos; with
                    // photos but no text, the section shows with an empty description.
                    if (aboutClub.equals("") && picArr.length()<1)
                    {
                        hdngOrgani.setVisibility(View.GONE);
                        tvDetails.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvDetails.setVisibility(View.VISIBLE);
                        tvDetails.setText(aboutClub);
                        hdngOrgani.setVisibility(View.VISIBLE);
                    }
                    hdngOrgani.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            if (rlOrgani.getVisibility() == View.GONE)
                            {
                                rlOrgani.setVisibility(View.VISIBLE);
                                ivOrga.setImageResource(R.drawable.minus);
                            }
                            else
                            {
                                rlOrgani.setVisibility(View.GONE);
                                ivOrga.setImageResource(R.drawable.plus);
                            }
                        }
                    });
                    // The address header is shown after every successful reply, even when address,
                    // phone and website are all hidden.
                    hdngMap.setVisibility(View.VISIBLE);
                    hdngMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rlAddr.getVisibility() == View.GONE)
                            {
                                rlAddr.setVisibility(View.VISIBLE);
                                ivLoc.setImageResource(R.drawable.minus);
                            }
                            else
                            {
                                rlAddr.setVisibility(View.GONE);
                                ivLoc.setImageResource(R.drawable.plus);
                            }
                        }
                    });
                }



            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            // Shown for any parse failure, including the empty or non-JSON text left by a failed
            // request.
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Downloads one image URL on a worker thread and decodes it into a bitmap. Any failure (bad
     * URL, network error, undecodable data) is logged and yields null. onPostExecute sets that
     * result on the target view on the UI thread, so a failed download leaves the view without an
     * image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                java.net.URL url = new java.net.URL(urldisplay);
                InputStream in = url.openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
