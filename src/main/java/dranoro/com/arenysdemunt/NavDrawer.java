/*
 * Gives every subclass the same side menu. navDrawer wraps the content view that is already set
 * inside a DrawerLayout and fills its menu. sectionView builds each clickable entry, for the menu
 * and for Home's tiles alike. SECTIONS and SECTION_TITLES are parallel arrays read by index, so a
 * new section needs an entry in both at the same position.
 */
package dranoro.com.arenysdemunt;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the screens that carry the side menu. After setContentView, a screen calls navDrawer
 * with its toolbar; the menu lists the app's sections and a tap opens one.
 */
public class NavDrawer extends AppCompatActivity {
    /** The app's sections, in the order the menu and Home's tiles show them. */
    static final Class<?>[] SECTIONS = {Home.class, Municipi.class, AboutCity.class,
            GarbageActivity.class, IncidentList.class, SurveyList.class, NotificationList.class,
            ChangeCity.class, EventList.class, ClubList.class};
    /** The title of each section, in the same order as SECTIONS. */
    static final int[] SECTION_TITLES = {R.string.nav_home, R.string.nav_municipi,
            R.string.nav_about_city, R.string.nav_garbage, R.string.nav_incidents,
            R.string.nav_surveys, R.string.nav_notifications, R.string.nav_change_city,
            R.string.nav_events, R.string.nav_clubs};

    /**
     * Null until navDrawer runs; sectionView checks it because Home can build tiles whose taps
     * come before or without a menu.
     */
    DrawerLayout drawerLayout;

    /**
     * Makes toolbar this screen's action bar and gives it a menu button that opens the side menu.
     * The screen's content view is moved into a DrawerLayout, so no layout has to hold one.
     * Sections are started from activity, or from this screen when activity is null, as it is for
     * the getParent() that every screen passes.
     */
    public void navDrawer(Activity activity, Toolbar toolbar) {
        // Every later startActivity goes through host, so a section opened from the menu is
        // started by the parent activity when there is one.
        final Activity host = activity != null ? activity : this;
        setSupportActionBar(toolbar);

        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content frame is the layout from setContentView, so
        // setContentView has to be called before this method.
        View screen = content.getChildAt(0);
        content.removeView(screen);
        // Inflated against content only for its layout params; it is added by hand once the screen
        // is inside it.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.nav_drawer, content, false);
        // The screen goes first, so the menu is drawn over it.
        drawerLayout.addView(screen, 0, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(drawerLayout);

        LinearLayout llDrawer = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawer);
        for (int i = 0; i < SECTIONS.length; i++) {
            // One entry per section, including the current screen, in SECTIONS order.
            llDrawer.addView(sectionView(host, R.layout.nav_row, llDrawer, i));
        }

        // The drawer-arrow drawable is only set as the icon here; nothing in this class animates
        // it with the drawer.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setNavigationContentDescription(R.string.nav_open);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without the slide, so the menu is open as soon as the tap returns.
                drawerLayout.openDrawer(GravityCompat.START, false);
            }
        });
    }

    /**
     * Inflates layout (a menu row or a Home tile, each with a tv_section label) for the section at
     * index, and makes a tap on it start that section from host.
     */
    View sectionView(final Activity host, int layout, ViewGroup parent, final int index) {
        View section = getLayoutInflater().inflate(layout, parent, false);
        TextView tvSection = (TextView) section.findViewById(R.id.tv_section);
        // index must be valid in both arrays, which share their length.
        tvSection.setText(SECTION_TITLES[index]);
        section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the menu is shut when the user comes back to this screen.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START, false);
                }
                // The new screen is started on top without finishing this one, so Back returns
                // here.
                host.startActivity(new Intent(host, SECTIONS[index]));
            }
        });
        return section;
    }
}
