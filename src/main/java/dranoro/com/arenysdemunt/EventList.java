/*
 * Sets up the event screen the same way ClubList does: side menu, a back row that opens Home, and
 * a ViewPager fed by TabsPagerAdapter. The fragment classes and the title strings are paired by
 * index, so a new category needs an entry in both arrays at the same position. CulturalFragment,
 * at index 0, is the tab shown on entry.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Events of the chosen city, one tab per category: cultural, children, sports and social.
 */
public class EventList extends NavDrawer {
    RelativeLayout rlBack;
    ImageView ivBack;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        // Back starts Home, as the other sections' back rows do.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EventList.this, Home.class);
                startActivity(i);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // The fragments are held by this screen's support fragment manager, which the adapter
        // takes from this activity.
        pager.setAdapter(new TabsPagerAdapter(this,
                new Class<?>[]{CulturalFragment.class, InfantilFragment.class,
                        EsportiuFragment.class, SocialFragment.class},
                new int[]{R.string.nav_tab_cultural, R.string.nav_tab_children,
                        R.string.nav_tab_sports, R.string.nav_tab_social}));
    }
}
