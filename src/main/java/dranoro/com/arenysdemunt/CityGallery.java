/*
 * Reads the saved city id and asks the server for that city's gallery through ApiLoader. When the
 * reply arrives, getData inflates one row per photo into the table. The request starts at the end
 * of onCreate, after the back row is wired, and getData runs later on the UI thread with the raw
 * reply. A status other than 1 shows the server's message. A reply that is not the expected JSON,
 * including the empty string ApiLoader returns on failure, shows request_failed instead.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photo gallery of the city saved in preferences: one square photo per row with its
 * name below it.
 */
public class CityGallery extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_gallery);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        // Like PharmacyList, the back row starts Municipi rather than finishing this screen.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(CityGallery.this,Municipi.class);
                startActivity(i);
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to an empty id when no city was saved; the request is still sent.
        sCityId=sharedpreferences.getString("CITYID", "");

        new ApiLoader<>(this, Url.city + "get_city_gallery", "city_id", sCityId).execute();
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            if (status == 1) {
                // Reading result as a string and parsing it again accepts the array whether the
                // server nests it or sends it as text.
                JSONArray jsonArray = new JSONArray(json.getString("result"));
                TableLayout tlGallery=(TableLayout)findViewById(R.id.table_city_gallery);
                // One loader serves every row; each DisplayImage call still starts its own
                // download.
                ImageLoader imageLoader = new ImageLoader(this);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject photo = jsonArray.getJSONObject(i);
                    // Inflated with no parent, so the row's own root layout params are ignored and
                    // addView gives it the table's defaults.
                    View row=getLayoutInflater().inflate(R.layout.citygallerylist, null);
                    // photo_caption holds the image URL, photo_name the label.
                    imageLoader.DisplayImage(photo.getString("photo_caption"), (SquareImageView)row.findViewById(R.id.iv_city_photo));
                    ((MyTextView)row.findViewById(R.id.tv_photo_name)).setText(photo.getString("photo_name"));
                    // Rows are only appended, so the table is expected to start empty.
                    tlGallery.addView(row);
                }
            }
            else{
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
