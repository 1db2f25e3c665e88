/*
 * Presents a city menu screen whose four tappable panels each open another screen: back opens
 * Home, and the mayor, budget and notice panels open Mayor, BudgetYear and NoticeList. Every panel
 * starts its target with a plain explicit intent, so no extras are passed to those screens.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class AboutCity extends NavDrawer {

    RelativeLayout rlMayor,rlBudget,rlNotice,rlBack;
    ImageView ivCity,ivBack;
    private GoogleMap mMap;
    Double dLat, dLon;
    String sLat,sLon,sCityId;
    public static final String MyPREFERENCES = "MyPrefs" ;
    LatLng cityLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_city);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        // Hands the inherited navDrawer method two things: the parent activity, which getParent()
        // returns only when this activity is embedded in another and is null otherwise, and the
        // toolbar from the layout just set.
        navDrawer(getParent(),toolbar);

        rlMayor=(RelativeLayout)findViewById(R.id.rl_mayor);
        rlBudget=(RelativeLayout)findViewById(R.id.rl_budget);
        rlNotice=(RelativeLayout)findViewById(R.id.rl_notice);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        ivBack=(ImageView)findViewById(R.id.iv_back);

        // Back launches Home with a new intent instead of calling finish(), so this screen stays
        // beneath it on the back stack unless Home's launch settings say otherwise.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(AboutCity.this,Home.class);
                startActivity(i);
            }
        });

        rlMayor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(AboutCity.this, Mayor.class);
                startActivity(i);
            }
        });

        rlBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(AboutCity.this, BudgetYear.class);
                startActivity(i);
            }
        });

        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(AboutCity.this,NoticeList.class);
                startActivity(i);
            }
        });

    }
}
