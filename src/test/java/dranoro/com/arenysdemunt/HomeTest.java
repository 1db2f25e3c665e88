/*
 * Drives the Home screen, its side menu, the garbage screen and the city picker through
 * Robolectric, using the helpers from ScreenSupport to start activities, tap views and capture the
 * intent each tap fires. Every test relies on the state the base class sets before it runs: city
 * 1, named Vallcendra, is already chosen. The expected titles and the city_id query parameter
 * follow from that choice. withText is the shared lookup that finds tiles, menu rows and city rows
 * by their visible label instead of by id. The section loops start at index 1, so only entries 1
 * onward of NavDrawer.SECTIONS are checked for a tile.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, its tiles and side menu, the waste pages and the city choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ScreenSupport {

    /** The view in group showing text, or null. */
    static TextView withText(ViewGroup group, CharSequence text) {
        // The search is depth-first, and the first match in child order wins. With a duplicated
        // label, the view in the earlier branch is returned. Null means no view below group shows
        // the text.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Both sides are turned into String so that any CharSequence type is compared by its
            // characters.
            if (child instanceof TextView && text.toString().equals(((TextView) child).getText().toString()))
                return (TextView) child;
            if (child instanceof ViewGroup) {
                // A null from a nested group only means that branch lacks the text, so the search
                // goes on with the next sibling.
                TextView found = withText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsCityAndSectionTilesAndMenu() throws Exception {
        Home home = start(Home.class);
        // The expected title is the CITYNAME that the base class writes before each test.
        assertEquals("Vallcendra", home.getSupportActionBar().getTitle());
        ViewGroup tiles = home.findViewById(R.id.ll_home);
        // The loop starts at 1, so entry 0 of SECTIONS gets no tile check here. The message
        // argument names the section whose tile is missing when an assertion fails.
        for (int i = 1; i < NavDrawer.SECTIONS.length; i++)
            assertNotNull(home.getString(NavDrawer.SECTION_TITLES[i]), withText(tiles, home.getString(NavDrawer.SECTION_TITLES[i])));

        // The menu button is found by its content description, "Open menu". Exactly one view in
        // the toolbar must carry it.
        ArrayList<View> found = new ArrayList<>();
        ((Toolbar) home.findViewById(R.id.toolbar)).findViewsWithText(found, "Open menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        ViewGroup menu = home.findViewById(R.id.ll_drawer);
        // Tapping a menu row must both start GarbageActivity and close the drawer. The drawer is
        // checked after tap has idled the looper.
        Intent row = tap(home, withText(menu, home.getString(R.string.nav_garbage)));
        assertEquals(GarbageActivity.class.getName(), row.getComponent().getClassName());
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void everySectionOpensFromItsHomeTile() throws Exception {
        Home home = start(Home.class);
        ViewGroup tiles = home.findViewById(R.id.ll_home);
        for (int i = 1; i < NavDrawer.SECTIONS.length; i++) {
            // The label is a child of the clickable tile, so the click goes to its parent. A
            // missing label throws NullPointerException here instead of failing an assertion.
            Intent open = tap(home, (View) withText(tiles, home.getString(NavDrawer.SECTION_TITLES[i])).getParent());
            assertEquals(NavDrawer.SECTIONS[i].getName(), open.getComponent().getClassName());
            // Each section is started from the intent its tile fired, so it is built with the
            // extras the tile sends. This unchecked cast is why the method suppresses warnings.
            NavDrawer screen = start((Class<NavDrawer>) NavDrawer.SECTIONS[i], open);
            assertNotNull(screen.getSupportActionBar());
        }
    }

    @Test
    public void garbageRowsOpenTheirPageForTheCity() throws Exception {
        GarbageActivity garbage = start(GarbageActivity.class);
        // rows, titles and urls are parallel arrays: index i in each belongs to the same row, so
        // they must be edited together.
        int[] rows = {R.id.rl_calender, R.id.rl_tipu, R.id.rl_deix, R.id.rl_tribe};
        int[] titles = {R.string.g_calendar, R.string.g_tipu, R.string.g_deixalleria, R.string.g_tri_be_per};
        String[] urls = {Url.G_Calendari, Url.G_Tipus, Url.G_Deixalleria, Url.G_TRIA};
        Intent first = null;
        for (int i = 0; i < rows.length; i++) {
            Intent page = tap(garbage, garbage.findViewById(rows[i]));
            assertEquals(CommonWebVIewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(garbage.getString(titles[i]), page.getStringExtra(CommonWebVIewActivity.TITLE));
            assertEquals(urls[i], page.getStringExtra(CommonWebVIewActivity.URL));
            // Keeps the calendar intent, fired by the first row, to launch the web screen below.
            if (first == null) first = page;
        }

        CommonWebVIewActivity web = start(CommonWebVIewActivity.class, first);
        WebView webView = web.findViewById(R.id.wb_view);
        // The web screen adds ?city_id= and the chosen city id to the URL it was given. Here that
        // id is 1, from the base-class setup.
        assertEquals(Url.G_Calendari + "?city_id=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(web.getString(R.string.g_calendar), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void leavingChangeCityWithoutAChoiceKeepsTheCity() throws Exception {
        ChangeCity change = start(ChangeCity.class);
        TableLayout table = change.findViewById(R.id.table_changecity);
        // Two rows mean the city list has come back from the stub server.
        waitFor(() -> table.getChildCount() == 2);
        // Leaving without a pick must keep CITYID at 1 and the Home title unchanged.
        change.onBackPressed();
        assertTrue(change.isFinishing());

        Home home = start(Home.class);
        assertEquals("Vallcendra", home.getSupportActionBar().getTitle());
        assertEquals("1", prefs().getString("CITYID", ""));
    }

    @Test
    public void choosingACityStoresItAndOpensHome() throws Exception {
        ChangeCity change = start(ChangeCity.class);
        TableLayout table = change.findViewById(R.id.table_changecity);
        waitFor(() -> table.getChildCount() == 2);
        // The city name sits inside the clickable row, so the row, its parent, is tapped.
        Intent next = tap(change, (View) withText(table, "Puigverdal").getParent());
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // A pick stores both the id and the name. Home then takes its title from the stored name.
        assertEquals("2", prefs().getString("CITYID", ""));
        assertEquals("Puigverdal", prefs().getString("CITYNAME", ""));

        Home home = start(Home.class, next);
        assertEquals("Puigverdal", home.getSupportActionBar().getTitle());
    }
}
