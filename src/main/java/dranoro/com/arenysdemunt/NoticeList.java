/*
 * Reads the saved city id and asks the city service for its notices through ApiLoader. getData
 * then inflates one row per notice, with title, date and details, into the table. The request
 * starts at the end of onCreate, and the reply reaches getData on the UI thread. A status other
 * than 1 shows the server's message. A reply that does not parse, including the empty string
 * ApiLoader gives on failure, shows request_failed.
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
 * Lists the notices of the city saved in preferences: one row per notice with its title, date and
 * text.
 */
public class NoticeList extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        // Like BudgetYear, the back row starts AboutCity rather than finishing this screen.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(NoticeList.this,AboutCity.class);
                startActivity(i);
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to an empty id when no city was saved; the request is still sent.
        sCityId=sharedpreferences.getString("CITYID", "");

        // Uses the same city service as CityGallery, with a different action appended to it.
        new ApiLoader<>(this, Url.city + "get_notice_list", "city_id", sCityId).execute();
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            if (status == 1) {
                // Parsing the string form of result accepts the array whether it is nested or sent
                // as text.
                JSONArray jsonArray = new JSONArray(json.getString("result"));
                TableLayout tlNotice=(TableLayout)findViewById(R.id.table_notice);
                // An empty array adds no rows and shows no message.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject notice = jsonArray.getJSONObject(i);
                    // Inflated without a parent, so the table's default row params apply.
                    View row=getLayoutInflater().inflate(R.layout.noticelist, null);
                    ((MyTextView)row.findViewById(R.id.tv_notice_title)).setText(notice.getString("notice_title"));
                    ((MyTextView)row.findViewById(R.id.tv_notice_date)).setText(notice.getString("notice_date"));
                    ((MyTextView)row.findViewById(R.id.tv_notice_details)).setText(notice.getString("notice_details"));
                    // Rows are only appended, in the order the server sends them.
                    tlNotice.addView(row);
                }
            }
            else{
                // The server's message is shown as it is sent, after a leading space.
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when a notice lacks one of its three keys; rows added before it stay on
            // screen.
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
