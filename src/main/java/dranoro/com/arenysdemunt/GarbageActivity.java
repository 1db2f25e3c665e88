/*
 * Shows a menu of four rows, each opening CommonWebVIewActivity with a localized title and a fixed
 * URL from Url. A fifth row finishes the activity to go back. No network or data loading happens
 * here: every listener only builds an intent and starts it.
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

/**
 * Extends NavDrawer so that this screen gets the same toolbar drawer as the others.
 */
public class GarbageActivity extends NavDrawer {
    RelativeLayout rlCalender, rlTipu, rlDex, rlTribe, rlBack;
    String sLat, sLon, sCityId;
    LatLng cityLatLng;
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack, ivCity;
    private GoogleMap mMap;
    Double dLat, dLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garbage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Passes getParent(), which is the embedding activity if there is one, along with this
        // screen's toolbar.
        navDrawer(getParent(), toolbar);
        rlCalender = (RelativeLayout) findViewById(R.id.rl_calender);
        rlTipu = (RelativeLayout) findViewById(R.id.rl_tipu);
        rlDex = (RelativeLayout) findViewById(R.id.rl_deix);
        rlTribe = (RelativeLayout) findViewById(R.id.rl_tribe);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // The whole back row carries the listener, not the ivBack image, so any tap on the row
        // finishes the activity.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All four rows follow one pattern. The TITLE extra is a string resource and the URL extra
        // is a constant from Url, and both extra keys are defined by CommonWebVIewActivity.
        rlCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(GarbageActivity.this, CommonWebVIewActivity.class);
                cIntent.putExtra(CommonWebVIewActivity.TITLE, getString(R.string.g_calendar));
                cIntent.putExtra(CommonWebVIewActivity.URL, Url.G_Calendari);
                startActivity(cIntent);
            }
        });
        rlTipu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(GarbageActivity.this, CommonWebVIewActivity.class);
                cIntent.putExtra(CommonWebVIewActivity.TITLE, getString(R.string.g_tipu));
                cIntent.putExtra(CommonWebVIewActivity.URL, Url.G_Tipus);
                startActivity(cIntent);
            }
        });
        rlTribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(GarbageActivity.this, CommonWebVIewActivity.class);
                cIntent.putExtra(CommonWebVIewActivity.TITLE, getString(R.string.g_tri_be_per));
                cIntent.putExtra(CommonWebVIewActivity.URL, Url.G_TRIA);
                startActivity(cIntent);
            }
        });
        rlDex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(GarbageActivity.this, CommonWebVIewActivity.class);
                cIntent.putExtra(CommonWebVIewActivity.TITLE, getString(R.string.g_deixalleria));
                cIntent.putExtra(CommonWebVIewActivity.URL, Url.G_Deixalleria);
                startActivity(cIntent);
            }
        });
    }
}
