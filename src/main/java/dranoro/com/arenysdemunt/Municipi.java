/*
 * Presents the municipality menu under the navigation drawer. onCreate finds six tiles and gives
 * each a click that starts its own screen: city details, highlights, telephone numbers, gallery,
 * pharmacies and transport. The back tile opens Home as a new activity instead of finishing this
 * one.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Municipi extends NavDrawer {
    /**
     * Each layout is looked up once in onCreate. rlBack and the six menu tiles are the only ones
     * given listeners.
     */
    RelativeLayout rlCitydetails,rlHighlights,rlPhonno,rlPhoto,rlPharmacy,rlTransport,rlBack;

    ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_municipi);


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);


        // Only looked up here. The back action is attached to rlBack.
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,Home.class);
                startActivity(i);
            }
        });

        rlCitydetails=(RelativeLayout)findViewById(R.id.rl_cityDtls);
        rlHighlights=(RelativeLayout)findViewById(R.id.rl_highlights);
        rlPhonno=(RelativeLayout)findViewById(R.id.rl_phonno);
        rlPhoto=(RelativeLayout)findViewById(R.id.rl_photo);
        rlPharmacy=(RelativeLayout)findViewById(R.id.rl_pharmacy);
        rlTransport=(RelativeLayout)findViewById(R.id.rl_transport);


        // Each listener starts its target screen without finishing this menu.
        rlCitydetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,CityDetails.class);
                startActivity(i);
            }
        });
        rlHighlights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,HighlightList.class);
                startActivity(i);
            }
        });
        rlPhonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,Telephone.class);
                startActivity(i);
            }
        });
        rlPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,CityGallery.class);
                startActivity(i);
            }
        });
        rlPharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,PharmacyList.class);
                startActivity(i);
            }
        });
        rlTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Municipi.this,Transport.class);
                startActivity(i);
            }
        });
    }
}
