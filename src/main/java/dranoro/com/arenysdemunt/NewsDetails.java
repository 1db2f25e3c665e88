/*
 * Reads the saved city id and the NEWSID extra, then asks the news service for that item through
 * ApiLoader. getData fills the screen's fixed title, date, text and picture views from the reply.
 * A status other than 1 shows the server's message. A reply that does not parse, including the
 * empty string ApiLoader returns on failure, shows request_failed. The back row only finishes the
 * screen.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one news item: its title, date, text and picture. The caller (NotificationList) passes the
 * news id in the "NEWSID" extra.
 */
public class NewsDetails extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    String sCityId, sNewsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        // Like EventDetails, the other screen NotificationList opens, back just finishes.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedpreferences.getString("CITYID", "");
        // getExtras() is read without a check, so every caller must start this screen with extras
        // that hold NEWSID.
        sNewsId=getIntent().getExtras().getString("NEWSID");

        // Both ids go as form fields; the reply comes back to getData on the UI thread.
        new ApiLoader<>(this, Url.news + "get_news_details", "city_id", sCityId, "news_id", sNewsId).execute();
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            if (status == 1) {
                // The array is read as a string and parsed again, which accepts it nested or sent
                // as text.
                JSONArray jsonArray = new JSONArray(json.getString("result"));
                // The result holds the one news item as an array of a single row.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each row writes to the same fixed views, so if more than one row came back,
                    // the last one would be what stays on screen.
                    JSONObject news = jsonArray.getJSONObject(i);
                    ((MyTextView)findViewById(R.id.tv_news_title)).setText(news.getString("news_title"));
                    ((MyTextView)findViewById(R.id.tv_news_date)).setText(news.getString("news_date"));
                    ((MyTextView)findViewById(R.id.tv_news_details)).setText(news.getString("news_details"));
                    // The picture arrives later than the texts, since it is downloaded in its own
                    // task.
                    new ImageLoader(this).DisplayImage(news.getString("news_image"), (ImageView)findViewById(R.id.iv_news_image));
                }
            }
            else{
                // With a status other than 1 the views keep their layout defaults.
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when the reply lacks one of the four keys, after the fields before it
            // were already set.
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
