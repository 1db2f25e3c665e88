/*
 * Robolectric tests of the event and club tab screens, of event details, and of the photo pager
 * with its pinch zoom. The tab tests pick a page, wait first for the page's table to exist and
 * then for its rows, and read the started screen and id from the Intent of a tap. details starts
 * EventDetails for one event and waits for its title, which the map and photo tests then use. The
 * zoom test sends synthetic two-finger MotionEvents to a TouchImageView page and compares the x
 * scale of its image matrix before and after.
 */
package dranoro.com.arenysdemunt;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The event and club lists, one tab per category or type, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest extends ScreenSupport {

    /** The started screen and the extra it was given, as ".Screen value". */
    static String started(Intent intent, String extra) {
        // getShortClassName gives the name relative to the package, such as ".EventDetails", so
        // the result looks like ".EventDetails 1".
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra(extra);
    }

    @Test
    public void eventTabsListTheirCategory() throws Exception {
        EventList events = start(EventList.class);
        ViewPager pager = events.findViewById(R.id.pager);
        assertEquals("Cultural", pager.getAdapter().getPageTitle(0));
        assertEquals("Sports", pager.getAdapter().getPageTitle(2));
        // A page's table appears only after its fragment has been created, so the test first waits
        // for the table to exist and then for rows in it.
        waitFor(() -> events.findViewById(R.id.table_cultural_eventlist) != null);
        ViewGroup cultural = events.findViewById(R.id.table_cultural_eventlist);
        waitFor(() -> cultural.getChildCount() > 0);
        assertEquals(Arrays.asList("Spring concert", "Puppet theatre afternoon"), texts(cultural, R.id.tv_event));
        // The row's "more" button opens the same details screen as the row itself, which is tapped
        // on the sports tab below.
        assertEquals(".EventDetails 1",
                started(tap(events, cultural.getChildAt(0).findViewById(R.id.bttn_more)), "EVENTID"));

        pager.setCurrentItem(2);
        waitFor(() -> events.findViewById(R.id.table_esportiu_eventlist) != null);
        ViewGroup sports = events.findViewById(R.id.table_esportiu_eventlist);
        waitFor(() -> sports.getChildCount() > 0);
        assertEquals(Arrays.asList("Handball tournament", "Ridge bike ride"), texts(sports, R.id.tv_event));
        assertEquals(".EventDetails 4",
                started(tap(events, sports.getChildAt(1).findViewById(R.id.rl_event_list)), "EVENTID"));
    }

    @Test
    public void clubTabsListAllThenOneType() throws Exception {
        ClubList clubs = start(ClubList.class);
        ViewPager pager = clubs.findViewById(R.id.pager);
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Sports", pager.getAdapter().getPageTitle(4));
        waitFor(() -> clubs.findViewById(R.id.table_all_clublist) != null);
        ViewGroup all = clubs.findViewById(R.id.table_all_clublist);
        waitFor(() -> all.getChildCount() > 0);
        // The "All" tab lists clubs of every type in the server's order, and the typed tab below
        // keeps that order.
        assertEquals(Arrays.asList("Coral Veus del Torrent", "Ateneu Vallcendrenc", "Casal de la Gent Gran",
                "Associacio de Veins del Pla", "Club Handbol Vallcendra", "Club Ciclista Serralada"), texts(all, R.id.tv_clubname));

        pager.setCurrentItem(4);
        waitFor(() -> clubs.findViewById(R.id.table_sports_clublist) != null);
        ViewGroup sports = clubs.findViewById(R.id.table_sports_clublist);
        waitFor(() -> sports.getChildCount() > 0);
        assertEquals(Arrays.asList("Club Handbol Vallcendra", "Club Ciclista Serralada"), texts(sports, R.id.tv_clubname));
        // Here the row view itself is tapped, not a child of it.
        assertEquals(".ClubDetails 6", started(tap(clubs, sports.getChildAt(1)), "CLUBID"));
    }

    static EventDetails details(String eventId, String title) throws Exception {
        EventDetails details = start(EventDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetails.class).putExtra("EVENTID", eventId));
        TextView name = details.findViewById(R.id.tv_eventname);
        // Waits for the exact title rather than any text, so a view that still shows the previous
        // event's text cannot pass early.
        waitFor(() -> title.equals(name.getText().toString()));
        return details;
    }

    @Test
    public void eventMapMarksTheEventAndDirectionsLeadThere() throws Exception {
        EventDetails details = details("1", "Spring concert");
        assertEquals(View.VISIBLE, details.findViewById(R.id.fl_map).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        assertEquals(41.5625, marker.latitude, 1e-9);
        assertEquals(2.5405, marker.longitude, 1e-9);
        // The camera is centred on the same point as the marker.
        assertEquals(41.5625, map[0].getCameraTarget().latitude, 1e-9);
        assertEquals(2.5405, map[0].getCameraTarget().longitude, 1e-9);

        Intent directions = tap(details, details.findViewById(R.id.rl_event_direction));
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions use a navigation URI built from the event's latitude and longitude.
        assertEquals("google.navigation:q=41.5625,2.5405", directions.getDataString());

        EventDetails noPlace = details("2", "Puppet theatre afternoon");
        // An event with no place hides the whole map frame.
        assertEquals(View.GONE, noPlace.findViewById(R.id.fl_map).getVisibility());
    }

    @Test
    public void photoOpensPagerWhosePagesPinchToZoom() throws Exception {
        EventDetails details = details("1", "Spring concert");
        details.findViewById(R.id.iv_eventimg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(R.id.pager);
        // The photo dialog's pager holds 5 pages for this event.
        assertEquals(5, pager.getAdapter().getCount());
        // Waits for a width as well as a drawable, because TouchImageView fits its picture only
        // once it has a size.
        waitFor(() -> pager.getChildCount() > 0 && ((TouchImageView) pager.getChildAt(0)).getDrawable() != null
                && pager.getChildAt(0).getWidth() > 0);
        TouchImageView page = (TouchImageView) pager.getChildAt(0);
        // The fitted scale depends on the picture and the view size, so the result is measured
        // against this value and not against 1.
        float before = scale(page);

        // Two fingers, 200 px apart, move apart to 440 px.
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action bits marks the second finger as the one that
        // goes down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        page.dispatchTouchEvent(pinch(t, t, MotionEvent.ACTION_DOWN, 1, 100));
        page.dispatchTouchEvent(pinch(t, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, 100));
        for (int step = 1; step <= 4; step++)
            page.dispatchTouchEvent(pinch(t, t + step * 20, MotionEvent.ACTION_MOVE, 2, 100 + step * 30));
        page.dispatchTouchEvent(pinch(t, t + 100, MotionEvent.ACTION_POINTER_UP | second, 2, 220));
        page.dispatchTouchEvent(pinch(t, t + 100, MotionEvent.ACTION_UP, 1, 220));
        // The fingers spread by 440 / 200 = 2.2 times, which stays under the 4x limit, so the
        // scale should end above 1.5 times its fitted value.
        assertTrue("scale " + before + " -> " + scale(page), scale(page) > before * 1.5f);
    }

    static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale, which equals the vertical scale after a uniform pinch.
        return values[Matrix.MSCALE_X];
    }

    /** A touch event of one or two fingers, at 160 -/+ half on the line y = 200. */
    static MotionEvent pinch(long downTime, long time, int action, int fingers, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits to the left of x = 160 and finger 1 to the right. With half = 100,
            // they are at 60 and 260.
            coords[i].x = i == 0 ? 160 - half : 160 + half;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are metaState 0, buttonState 0, precisions of 1,
        // deviceId 0 and edgeFlags 0, followed by the touchscreen source and flags 0.
        return MotionEvent.obtain(downTime, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
