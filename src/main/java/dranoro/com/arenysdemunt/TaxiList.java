/*
 * Lists taxi drivers passed in by the launching screen, without any network call. onCreate sets up
 * the toolbar, drawer and back control, then getTaxi reads the "TAXIARR" extra as a JSON array
 * string and hands the parsed array to enlisting. enlisting inflates one row per driver with name
 * and phone, and tapping a row's phone border opens the dialer with that number. The launching
 * intent must carry extras that include TAXIARR.
 */
package dranoro.com.arenysdemunt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiList extends NavDrawer {

    ImageView ivBack;
    RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        navDrawer(getParent(),toolbar);

        ivBack = (ImageView)findViewById(R.id.iv_back);
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        // The back area closes this activity and returns to whatever screen opened it.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getTaxi();

    }

    public void getTaxi()
    {
        // getExtras() has to be non-null here, so this screen must be started with extras.
        String sTaxiArr = getIntent().getExtras().getString("TAXIARR");
        try {
            JSONArray jsonArray = new JSONArray(sTaxiArr);
            enlisting(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void enlisting(JSONArray jsonArray)
    {
        System.out.println("JsonArray Value in listing Function="+jsonArray);
        try{
            TableLayout tableLayout = (TableLayout)findViewById(R.id.table_taxi);
            // Each entry must have driver_name and telephone; a missing key jumps to the catch,
            // leaving rows built for earlier entries in place.
            for (int i=0; i<jsonArray.length();i++) {
                JSONObject dataObj = jsonArray.getJSONObject(i);
                String sDriverName = dataObj.getString("driver_name");
                // Final because the dial listener below captures it.
                final String sTelephone = dataObj.getString("telephone");

                TableRow tableRow = new TableRow(TaxiList.this);
                TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(layout);
                LayoutInflater inflater = getLayoutInflater();
                View viewMyTaxi = inflater.inflate(R.layout.mytaxilist, null);

                MyTextView tvDriverName = (MyTextView) viewMyTaxi.findViewById(R.id.tv_taxidriver);
                MyTextView tvDriverContact = (MyTextView) viewMyTaxi.findViewById(R.id.tv_phone);
                RelativeLayout rlTaxiPhone = (RelativeLayout) viewMyTaxi.findViewById(R.id.rl_taxiphone);
                RelativeLayout rlPhoneBorder = (RelativeLayout)viewMyTaxi.findViewById(R.id.rl_phon_brdr);

                tvDriverName.setText(sDriverName);
                tvDriverContact.setText(sTelephone);

                // Only the phone border is clickable, not the whole row.
                rlPhoneBorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"+sTelephone));
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The inflated view goes straight into the table, one per driver in array order.
                tableLayout.addView(viewMyTaxi);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
}
