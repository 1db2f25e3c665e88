/*
 * Sets up the club screen: the side menu from NavDrawer, a back row that opens Home, and a
 * ViewPager whose tabs come from TabsPagerAdapter. The class array and the title array are matched
 * by index, so they must keep the same length and order. The page at index 0, AllFragment, is the
 * one shown on entry.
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
 * Clubs of the chosen city: every club, then one tab per type (culture, education, social,
 * sports).
 */
public class ClubList extends NavDrawer {
    RelativeLayout rlBack;
    ImageView ivBack;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        // Back starts Home, as the other sections' back rows do.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ClubList.this, Home.class);
                startActivity(i);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // Passing this activity gives the adapter this screen's support fragment manager, so the
        // tab fragments belong to this screen.
        pager.setAdapter(new TabsPagerAdapter(this,
                new Class<?>[]{AllFragment.class, CultureFragment.class,
                        EducationFragment.class, SociallFragment.class, SportsFragment.class},
                new int[]{R.string.nav_tab_all, R.string.nav_tab_culture,
                        R.string.nav_tab_education, R.string.nav_tab_social, R.string.nav_tab_sports}));
    }
}
