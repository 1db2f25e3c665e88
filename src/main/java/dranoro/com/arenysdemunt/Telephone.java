/*
 * Shows the telephone directory of the city whose id is stored under CITYID. onCreate reads that
 * id and starts one ApiLoader request for get_telephone_list, passing this screen as the receiver.
 * getData later turns the JSON reply into one table row per entry, and each row carries its own
 * number into a click listener that opens the dialer. A reply whose status is not 1 only toasts
 * the server's message, and a reply that cannot be parsed toasts request_failed.
 */
package dranoro.com.arenysdemunt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
 * Lists the useful telephone numbers of the city saved in preferences. Tapping a row opens the
 * dialer with that number, as TaxiList does.
 */
public class Telephone extends NavDrawer implements GetResponse {
    /**
     * Same file name as Utils.MyPREFERENCES; onCreate reads the CITYID key from it.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        // Like PharmacyList, the back row starts Municipi rather than finishing this screen.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Telephone.this,Municipi.class);
                startActivity(i);
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // getString returns its second argument when CITYID was never stored, and the request
        // below is sent all the same.
        sCityId=sharedpreferences.getString("CITYID", "");

        // The stored id goes out as the city_id parameter; the table stays empty until getData
        // runs.
        new ApiLoader<>(this, Url.city + "get_telephone_list", "city_id", sCityId).execute();
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            // message is read before status is checked, so a reply without it throws JSONException
            // and ends in the request_failed toast even when status is 1.
            String sMessage = json.getString("message");
            if (status == 1) {
                // result is fetched as a string and parsed a second time; Android's getString
                // turns a nested array into its JSON text, so a real array and a string holding
                // one both work.
                JSONArray jsonArray = new JSONArray(json.getString("result"));
                TableLayout tlTelephone=(TableLayout)findViewById(R.id.table_telephone);
                // Rows are added in array order, and the table is never cleared here, so a second
                // reply would add its rows after the first.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject telephone = jsonArray.getJSONObject(i);
                    // Final so that each row's click listener keeps its own number.
                    final String sNumber = telephone.getString("telephone_number");
                    // Inflated with no parent; the row joins the table only through addView at the
                    // end of the loop.
                    View row=getLayoutInflater().inflate(R.layout.telephonelist, null);
                    ((MyTextView)row.findViewById(R.id.tv_telephone_name)).setText(telephone.getString("telephone_name"));
                    ((MyTextView)row.findViewById(R.id.tv_telephone_number)).setText(sNumber);
                    // ACTION_DIAL only fills in the number, so no call permission is needed.
                    row.findViewById(R.id.rl_telephone).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+sNumber));
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // Reached when no installed app handles ACTION_DIAL.
                                Toast.makeText(getApplicationContext(), R.string.telephone_no_dialer, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    tlTelephone.addView(row);
                }
            }
            else{
                // The space before the message is part of the text that is shown.
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Also reached when a row lacks telephone_name or telephone_number, because every get
            // call here throws on a missing key; rows added before the failing one stay in the
            // table.
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
