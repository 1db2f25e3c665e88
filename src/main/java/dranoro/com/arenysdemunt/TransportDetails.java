/*
 * Lists the routes of one transport type for the saved city. onCreate reads CITYID and the TYPE
 * extra put by Transport's rows, then starts Loader, which posts city_id and route_type to
 * get_transport_list. getData adds one inflated row per route and shows or hides its title,
 * description, two PDF links and two photos depending on whether each field is empty. Each photo
 * is fetched into its view by its own DownloadImageTask. Tapping a photo calls loadPhoto, which
 * shows the loaded drawable in a zoom dialog whose download button goes through downloadFile and
 * DownloadManager.
 */
package dranoro.com.arenysdemunt;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.RoundedImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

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

public class TransportDetails extends NavDrawer implements GetResponse {
    /**
     * getData reassigns ivOne for every row, so after the loop it refers to the last row's first
     * image. Each click listener finds its own view through its row rather than through this
     * field.
     */
    ImageView ivBack, ivOne;
    RelativeLayout rlBack;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * sPic1 is overwritten for every row in getData. Listeners capture a per-row final copy
     * instead.
     */
    String sCityId, sType, firstImage, sPic1, downloadFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences sr = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        sCityId = sr.getString("CITYID", "");

        // The route_type code from Transport's category row, such as T or B. It is sent unchanged
        // to the server.
        sType = getIntent().getExtras().getString("TYPE");
        Loader loader = new Loader();
        loader.execute();
    }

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
     * Follows the same pattern as Transport's Loader, but adds a route_type part and passes the
     * body to this class's getData.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                dialog = new ProgressDialog(TransportDetails.this, ProgressDialog.THEME_HOLO_LIGHT);
            else {
                dialog = new ProgressDialog(TransportDetails.this);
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
                httpPost = new HttpPost(Url.highlights + "get_transport_list");
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                reqEntity.addPart("city_id", new StringBody(sCityId));
                // The third form part is what narrows the list to one transport type.
                reqEntity.addPart("route_type", new StringBody(sType));
                httpPost.setEntity(reqEntity);
                httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";

                System.out.println("return data in TransportDetails: " + result);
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
            getData(result);
        }
    }

    /**
     * Each item needs route_title, route_details, photo1, photo2, pdf1 and pdf2, with an empty
     * string meaning absent. A missing key throws partway through the loop: rows already added
     * stay, the rest are skipped, and a toast appears.
     */
    public void getData(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int success = response.getInt("status");
            String message = response.getString("message");
            if (success == 1) {
                String JSONString = response.getString("result");
                JSONArray jsonArray = new JSONArray(JSONString);
                TableLayout tlTransport = (TableLayout) findViewById(R.id.table_transport_dtls);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    final String sTitle = object.getString("route_title");
                    final String sDesc = object.getString("route_details");
                    sPic1 = object.getString("photo1");
                    // A final per-row copy, because the sPic1 field changes on the next iteration
                    // while the listener needs this row's URL.
                    final String sRowPic1 = sPic1;
                    final String sPic2 = object.getString("photo2");
                    final String sPdf1 = object.getString("pdf1");
                    final String sPdf2 = object.getString("pdf2");
                    TableRow tableRow = new TableRow(this);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    tableRow.setLayoutParams(params);
                    final View child = getLayoutInflater().inflate(R.layout.transportdtls, null);
                    RelativeLayout rlPdf1 = (RelativeLayout) child.findViewById(R.id.rl_dwnld);
                    RelativeLayout rlPdf2 = (RelativeLayout) child.findViewById(R.id.rl_dwnld2);
                    RelativeLayout rlImage1 = (RelativeLayout) child.findViewById(R.id.rl_fstln);
                    RelativeLayout rlImage2 = (RelativeLayout) child.findViewById(R.id.rl_scndln);
                    RelativeLayout rlImg2 = (RelativeLayout) child.findViewById(R.id.rl_lastln);
                    RelativeLayout rlImg = (RelativeLayout) child.findViewById(R.id.rl_img);
                    RelativeLayout rlImg21 = (RelativeLayout) child.findViewById(R.id.rl_img2);
                    final MyTextView tvPdf1 = (MyTextView) child.findViewById(R.id.tv_pdf1);
                    final MyTextView tvPdf2 = (MyTextView) child.findViewById(R.id.tv_pdf2);
                    MyTextView tvTitle = (MyTextView) child.findViewById(R.id.tv_routeTitle);
                    MyTextView tvDescrition = (MyTextView) child.findViewById(R.id.tv_routeDesc);
                    ivOne = (ImageView) child.findViewById(R.id.iv_imagescreen);
                    RoundedImageView ivTwo = (RoundedImageView) child.findViewById(R.id.iv_imagescreen2);
                    ImageView ivPdf1 = (ImageView) child.findViewById(R.id.iv_dwnld1);
                    ImageView ivPdf2 = (ImageView) child.findViewById(R.id.iv_dwnld2);
                    final String filename = Utils.getFileName(sPdf1);
                    final String filename2 = Utils.getFileName(sPdf2);
                    // The zoom shows whatever drawable the view holds when tapped, so a tap before
                    // the download finishes shows the old or empty image. The URL is used only by
                    // the dialog's download button.
                    ivOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ImageView ivzoom = (ImageView) child.findViewById(R.id.iv_imagescreen);
                            loadPhoto(ivzoom, sRowPic1);
                        }
                    });
                    ivTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final RoundedImageView ivzoom2 = (RoundedImageView) child.findViewById(R.id.iv_imagescreen2);
                            loadPhoto(ivzoom2, sPic2);
                        }
                    });

                    if(sTitle!=null){
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(sTitle);
                    }

                    // Empty fields hide their part of the row: the description here, then each PDF
                    // link and each photo block below.
                    if (sDesc.equals("")) {
                        tvDescrition.setVisibility(View.GONE);
                    } else {
                        tvDescrition.setVisibility(View.VISIBLE);
                        tvDescrition.setText(sDesc);
                    }
                    if (sPdf1.equals("")) {
                        rlPdf1.setVisibility(View.GONE);
                    } else {
                        rlPdf1.setVisibility(View.VISIBLE);
                        tvPdf1.setText(filename);
                        rlPdf1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The PDF opens through ACTION_VIEW on the raw URL, so whichever
                                // installed app handles the link displays it.
                                Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(sPdf1));
                                startActivity(openUrl);
                            }
                        });
                    }
                    if (sPdf2.equals("")) {
                        // The second PDF also controls rlImage2, so that block appears and
                        // disappears together with the link.
                        rlImage2.setVisibility(View.GONE);
                        rlPdf2.setVisibility(View.GONE);
                    } else {
                        rlImage2.setVisibility(View.VISIBLE);
                        rlPdf2.setVisibility(View.VISIBLE);
                        tvPdf2.setText(filename2);
                        rlPdf2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(sPdf2));
                                startActivity(openUrl);

                            }
                        });
                    }
                    // Photo 1 toggles both rlImage1 and rlImg; the task starts only for a
                    // non-empty URL.
                    if (sPic1.equals("")) {
                        rlImage1.setVisibility(View.GONE);
                        rlImg.setVisibility(View.GONE);
                    } else {
                        rlImage1.setVisibility(View.VISIBLE);
                        rlImg.setVisibility(View.VISIBLE);
                        // Each photo starts its own asynchronous task, so rows may fill in their
                        // images in any order.
                        new DownloadImageTask((ImageView) child.findViewById(R.id.iv_imagescreen)).execute(sPic1);

                    }
                    if (sPic2.equals("")) {
                        rlImg2.setVisibility(View.GONE);
                        rlImg21.setVisibility(View.GONE);
                    } else {
                        rlImg2.setVisibility(View.VISIBLE);
                        rlImg21.setVisibility(View.VISIBLE);
                        new DownloadImageTask((RoundedImageView) child.findViewById(R.id.iv_imagescreen2)).execute(sPic2);
                    }
                    // Rows are appended to table_transport_dtls in the order the server returns
                    // them.
                    tlTransport.addView(child);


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
     * The ivOne parameter shadows the field. The dialog reuses the tapped view's drawable, so
     * zooming needs no second network fetch.
     */
    private void loadPhoto(final ImageView ivOne, final String url) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.zoompic, (ViewGroup) findViewById(R.id.rl_pic));

        final TouchImageView ivZoom = (TouchImageView) layout.findViewById(R.id.iv_zoom);
        ImageView ivCancel = (ImageView) layout.findViewById(R.id.iv_cancel);
        ImageView ivDownload = (ImageView) layout.findViewById(R.id.iv_download);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(url);
            }
        });

        // The same drawable object is set on both views.
        ivZoom.setImageDrawable(ivOne.getDrawable());
        dialog.setContentView(layout);
        dialog.show();


    }

    /**
     * Creates a folder under the external storage root, then queues a DownloadManager request that
     * saves into the public Pictures directory under a fixed relative name. After enqueuing,
     * onComplete is registered for download-complete broadcasts.
     */
    public void downloadFile(String url) {

        // Download File Using System API Call

        File mfolder = new File(Environment.getExternalStorageDirectory() + "/Munni");
        // mkdirs also creates any missing parent directories.
        if (!mfolder.exists())
            mfolder.mkdirs();

        DownloadManager dm = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The OR-ed flags allow either Wi-Fi or mobile data, and setAllowedOverRoaming(false)
        // blocks the download while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Munni/fileName.jpg");

        dm.enqueue(request);
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Shows a toast for every ACTION_DOWNLOAD_COMPLETE broadcast it receives while registered.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fetches a bitmap from a URL on a worker thread and sets it on the view given at
     * construction, back on the UI thread.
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
                InputStream in = new URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves bitmap null. setImageBitmap(null) then clears the view.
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
