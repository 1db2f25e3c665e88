/*
 * Shows the incident-list screen under the shared navigation drawer and fills its table from a
 * fixed JSON sample. onCreate sets up the back control to open Home and the send control to open
 * IncidentInformation, then calls incidentList once the views exist. incidentList inflates one row
 * per sample entry. Each row shows the same blue "Observation:" label and fixed text, reads no
 * data from its entry, and does nothing when tapped.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentList extends NavDrawer {



    /**
     * Found in onCreate. Its click opens Home as a new activity instead of finishing this one.
     */
    ImageView ivBack;
    
    RelativeLayout rlSendinci;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_list);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);

        
        
        rlSendinci=(RelativeLayout)findViewById(R.id.send_inci);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(IncidentList.this,Home.class);
                startActivity(i);
            }
        });
        
        rlSendinci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(IncidentList.this,IncidentInformation.class);
                startActivity(i);
            }
        });
        
        // Must run after setContentView, because findViewById only finds table_incidentlist once
        // the layout is set.
        incidentList();
        
    }
    /**
     * Builds the rows on the calling thread. With the sample's eight entries, the loop inflates
     * eight incidentlist rows and appends them to table_incidentlist in order. Calling it again
     * appends eight more without clearing the first ones.
     */
    public void incidentList() {
        TableRow tr;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Static sample data; only the number of entries is used
            String sSample = "{\"results\":[{\"name\":\"Marc\",\"chat\":\"test1\",\"image\":\"image1.jpg\"},{\"name\":\"Pau\",\"chat\":\"test2\",\"image\":\"image2.jpg\"},{\"name\":\"Joan\",\"chat\":\"test3\",\"image\":\"image3.jpg\"},{\"name\":\"Racon\",\"chat\":\"Galaxy, The Park\",\"image\":\"image4.jpg\"},{\"name\":\"Gypsyville\",\"chat\":\"Galaxy, The Park\",\"image\":\"image5.jpg\"},{\"name\":\"5 Seasonz\",\"chat\":\"Galaxy, The Park\",\"image\":\"image2.jpg\"},{\"name\":\"5 Seasonz\",\"chat\":\"Galaxy, The Park\",\"image\":\"image4.jpg\"},{\"name\":\"5 Seasonz\",\"chat\":\"Galaxy, The Park\",\"image\":\"image3.jpg\"}]}";
            JSONObject sampleObj = new JSONObject(sSample);
            JSONArray incidents = sampleObj.getJSONArray("results");
            TableLayout tl = (TableLayout) findViewById(R.id.table_incidentlist);

            int intOddColor = Color.parseColor("#FFFFFF");
            int intEvenColor = Color.parseColor("#E8E8E8");

            for (int i = 0; i < incidents.length(); i++) {
                JSONObject incident = incidents.getJSONObject(i);

                tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT));

                View rowView = getLayoutInflater().inflate(R.layout.incidentlist, null);
                RelativeLayout rlIncilist=(RelativeLayout)rowView.findViewById(R.id.rl_incilist);
                TextView tvObstitle= (TextView)rowView.findViewById(R.id.tv_obstitle);

                // Html.fromHtml turns the font tag into a colored span, so only the label is blue.
                // The text after it is the same for every row.
                tvObstitle.setText(Html.fromHtml("<font color='#1D91FF'>Observation:</font>" + "Please clear the garbage as" ));
                // An empty listener still marks the row clickable, so taps on it are taken here
                // and have no effect.
                rlIncilist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                tl.addView(rowView);

            }
        } catch (JSONException e) {
            // A parse failure is only logged. Any rows already added stay, and the loop stops at
            // the bad entry.
            e.printStackTrace();
        }

    }

}
