/*
 * Lists a club's photos handed over by ClubDetails. onCreate stores the club id from MYID and
 * calls getMore, which parses the IMGARR extra as a JSON array and passes it to enlisting.
 * enlisting inflates one row per photo, shows photo_name as its text and starts a download of
 * photo_caption as the image URL. Text that does not parse prints a stack trace and leaves the
 * list empty.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.github.siyamed.shapeimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubGallery extends NavDrawer {
    String sId;

    ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        // Returns by starting a new ClubDetails with the stored club id, which reloads the club
        // from the server. sId is read at click time, so assigning it after this listener is set
        // still works.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ClubGallery.this,ClubDetails.class);
                in.putExtra("CLUBID",sId);
                startActivity(in);
            }
        });

        sId = getIntent().getExtras().getString("MYID");
        getMore();
    }
    public void getMore()
    {
        String allImages = getIntent().getExtras().getString("IMGARR");
        try {
            JSONArray j = new JSONArray(allImages);
            enlisting(j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A photo missing either key throws and ends the loop; rows added before it stay on screen.
     */
    public void  enlisting(JSONArray jsonArray)
    {
        System.out.println("JsonArray Value in listing Function="+jsonArray);
        try
        {
            TableLayout tl = (TableLayout)findViewById(R.id.table_club_photo);
            for (int i=0;i<jsonArray.length();i++)
            {
                JSONObject j= jsonArray.getJSONObject(i);
                String sCaption = j.getString("photo_caption");
                String sTitle = j.getString("photo_name");

                TableRow tr = new TableRow(this);
                TableRow.LayoutParams tp = new TableRow.LayoutParams
                        (TableRow.LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(tp);
                LayoutInflater layoutInflater = getLayoutInflater();
                View apv = layoutInflater.inflate(R.layout.clubphotolist,null);
                RoundedImageView iv= (RoundedImageView) apv.findViewById(R.id.iv_gallery);
                MyTextView tv = (MyTextView)apv.findViewById(R.id.tv_photo);

                tv.setText(sTitle);
                // Each download fills its own row's image view when it finishes.
                new DownloadImageTask(iv).execute(sCaption);
                tl.addView(apv);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fetches and decodes one image off the UI thread; on any failure it logs the error and sets
     * null on the view, leaving it empty.
     */
    private class DownloadImageTask extends AsyncTask<String,Void,Bitmap>
    {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                java.net.URL url = new java.net.URL(urldisplay);
                java.io.InputStream in = url.openStream();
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
