/*
 * Robolectric tests of the club and event screens against the test server. The list screens keep
 * one tab per type or category in a ViewPager, so each test selects a tab by index, waits for its
 * table, and checks the rows and the ids that their taps pass on. The details screens are started
 * directly with an id extra, and are checked through their texts, their links and the marker on
 * the Google map. The last test holds every request back until the screens are destroyed, which
 * proves that a late reply does not crash.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static java.util.Arrays.asList;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Clubs of one type and a club's details, events of one category and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class ClubsAndEventsTest extends ScreenSupport {

    @Test
    public void socialTabListsOnlySocialClubsAndOpensOne() throws Exception {
        ClubList screen = start(ClubList.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
        TableLayout table = screen.findViewById(R.id.table_social_clublist);
        waitFor(() -> table.getChildCount() > 0);

        assertEquals(asList("Casal de la Gent Gran", "Associacio de Veins del Pla"), texts(table, R.id.tv_clubname));
        assertEquals(asList("Social", "Social"), texts(table, R.id.tv_category));

        Intent open = tap(screen, table.getChildAt(0).findViewById(R.id.rl_clublist));
        assertEquals(ClubDetails.class.getName(), open.getComponent().getClassName());
        // The club id travels as a String extra, not an int.
        assertEquals("3", open.getStringExtra("CLUBID"));
    }

    @Test
    public void clubDetailsShowNameEventsAndMap() throws Exception {
        ClubDetails screen = start(ClubDetails.class,
                new Intent(getApplication(), ClubDetails.class).putExtra("CLUBID", "1"));
        TextView name = screen.findViewById(R.id.tv_name);
        waitFor(() -> name.length() > 0);
        assertEquals("Coral Veus del Torrent", name.getText().toString());

        TableLayout events = screen.findViewById(R.id.table_events);
        // The club's events share the club row layout, so their titles are read from tv_clubname.
        assertEquals(asList("Spring concert"), texts(events, R.id.tv_clubname));
        Intent event = tap(screen, events.getChildAt(0).findViewById(R.id.rl_clubevent));
        assertEquals(EventDetails.class.getName(), event.getComponent().getClassName());
        assertEquals("1", event.getStringExtra("EVENTID"));

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        // Coordinates are compared with a tolerance of 1e-9, so they must match the server's
        // values exactly, not just closely.
        assertEquals(41.5630, marker.latitude, 1e-9);
        assertEquals(2.5410, marker.longitude, 1e-9);
    }

    @Test
    public void clubGalleryListsThePhotosOfTheClub() throws Exception {
        ClubDetails details = start(ClubDetails.class,
                new Intent(getApplication(), ClubDetails.class).putExtra("CLUBID", "1"));
        waitFor(() -> ((TextView) details.findViewById(R.id.tv_name)).length() > 0);
        // The gallery button is tapped only after the name is shown, because the details reply has
        // to arrive first.
        Intent open = tap(details, details.findViewById(R.id.bt_gallery));
        assertEquals(ClubGallery.class.getName(), open.getComponent().getClassName());

        ClubGallery gallery = start(ClubGallery.class, open);
        TableLayout photos = gallery.findViewById(R.id.table_club_photo);
        // The photo table is read at once after start, without waitFor.
        assertEquals(asList("Spring concert", "Rehearsal"), texts(photos, R.id.tv_photo));
    }

    @Test
    public void socialEventsTabListsThatCategoryAndOpensOne() throws Exception {
        EventList screen = start(EventList.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
        TableLayout table = screen.findViewById(R.id.table_social_eventlist);
        waitFor(() -> table.getChildCount() > 0);

        assertEquals(asList("Neighbours' lunch", "Street market"), texts(table, R.id.tv_event));
        assertEquals(asList("Casal de la Gent Gran", "Associacio de Veins del Pla"), texts(table, R.id.tv_club));

        // The second row is tapped, so the test also checks that each row keeps its own event id
        // and does not reuse the first one's.
        Intent open = tap(screen, table.getChildAt(1).findViewById(R.id.rl_event_list));
        assertEquals(EventDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("6", open.getStringExtra("EVENTID"));
    }

    @Test
    public void eventDetailsShowTitleClubCategoryAndProgramme() throws Exception {
        EventDetails screen = start(EventDetails.class,
                new Intent(getApplication(), EventDetails.class).putExtra("EVENTID", "1"));
        TextView title = screen.findViewById(R.id.tv_eventname);
        waitFor(() -> title.length() > 0);

        assertEquals("Spring concert", title.getText().toString());
        // The club and category come back as names, not ids.
        assertEquals("Coral Veus del Torrent", ((TextView) screen.findViewById(R.id.tv_event_clubname)).getText().toString());
        assertEquals("Cultural", ((TextView) screen.findViewById(R.id.tv_event_typename)).getText().toString());
        assertEquals("concert_programme.pdf", ((TextView) screen.findViewById(R.id.tv_pdf1)).getText().toString());

        // The download row opens the programme file from the server's /files path with
        // ACTION_VIEW.
        Intent pdf = tap(screen, screen.findViewById(R.id.rl_dwnld));
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(server.origin() + "/files/concert_programme.pdf", pdf.getDataString());
    }

    @Test
    public void tabsLeftBeforeTheirRepliesArriveDoNotCrash() throws Exception {
        // Tasks sent to this executor wait until runAll, so no tab's request can finish while its
        // screen is alive.
        PausedExecutorService requests = new PausedExecutorService();
        // From here on, AsyncTasks queue on the paused executor instead of running in the
        // background.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        for (Class<? extends FragmentActivity> screen : asList(ClubList.class, EventList.class)) {
            ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen).setup();
            ViewPager pager = controller.get().findViewById(R.id.pager);
            // Every page is visited, and the main looper is idled each time so that each tab's
            // fragment starts and queues its request.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                shadowOf(getMainLooper()).idle();
            }
            // The screen is paused, stopped and destroyed while all its requests are still
            // waiting.
            controller.pause().stop().destroy();
        }
        // All the requests queued by both screens run only now, after both screens are gone; the
        // count shows each tab queued its request exactly once.
        assertEquals(9, requests.runAll());
        // Delivers the replies to the destroyed screens; the test passes if nothing throws here.
        shadowOf(getMainLooper()).idle();
    }
}
