/*
 * Exercises the town hub and each of its list screens against fixed data from the stub server.
 * Each list test first waits with waitFor until its TableLayout has rows, since the rows only
 * arrive with the background response. It then reads one label per row with texts and taps row
 * children to capture the dial, view or screen intents they fire. Row indices in the assertions
 * follow the order the server returns, so a change to the stub data shifts them. Dialogs are read
 * through ShadowDialog after idling the main looper.
 */
package dranoro.com.arenysdemunt;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The town hub and its sections: pharmacies, transport, taxis, highlights, telephones, gallery. */
@RunWith(RobolectricTestRunner.class)
public class MunicipiTest extends ScreenSupport {

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Municipi hub = start(Municipi.class);
        // tiles and screens are parallel arrays: tile i must start screens[i].
        int[] tiles = {R.id.rl_cityDtls, R.id.rl_highlights, R.id.rl_phonno, R.id.rl_photo, R.id.rl_pharmacy, R.id.rl_transport};
        Class<?>[] screens = {CityDetails.class, HighlightList.class, Telephone.class, CityGallery.class,
                PharmacyList.class, Transport.class};
        for (int i = 0; i < tiles.length; i++) {
            // tap fails with "nothing started" if a tile opens no activity.
            assertEquals(screens[i].getName(), tap(hub, hub.findViewById(tiles[i])).getComponent().getClassName());
        }
    }

    @Test
    public void pharmaciesDialAndShowTheirPlaceOnAMap() throws Exception {
        PharmacyList screen = start(PharmacyList.class);
        TableLayout table = screen.findViewById(R.id.table_pharmacylist);
        // Waits for at least one row, not an exact count. The next assertion then checks all three
        // names.
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(asList("Farmacia del Torrent", "Farmacia Placa Major", "Farmacia del Pla"),
                texts(table, R.id.tv_pharmname));

        // Row 1 is the second pharmacy. Its phone row fires ACTION_DIAL with a tel: URI, which
        // opens the dialer without placing the call.
        Intent dial = tap(screen, table.getChildAt(1).findViewById(R.id.rl_phones));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34 900 200 002", dial.getDataString());
        // The third pharmacy has no coordinates, so it offers no map.
        assertEquals(View.GONE, table.getChildAt(2).findViewById(R.id.rl_map).getVisibility());

        table.getChildAt(1).findViewById(R.id.rl_map).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) popup.findViewById(R.id.mapView)).getMapAsync(map::set);
        assertEquals(1, map.get().getMarkers().size());
        LatLng marker = map.get().getMarkers().get(0).getPosition();
        // The single marker sits at the second pharmacy's coordinates, 41.5620 and 2.5400, within
        // 1e-9.
        assertEquals(41.5620, marker.latitude, 1e-9);
        assertEquals(2.5400, marker.longitude, 1e-9);
        // Only latitude is compared: the camera target's latitude must equal the marker's.
        assertEquals(marker.latitude, map.get().getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void transportListsRouteTypesAndTaxis() throws Exception {
        Transport screen = start(Transport.class);
        TableLayout types = screen.findViewById(R.id.table_transport);
        TableLayout taxi = screen.findViewById(R.id.table_taxi);
        // Waits on both tables, since either can still be empty while the other already has rows.
        waitFor(() -> types.getChildCount() > 0 && taxi.getChildCount() > 0);
        // The app adds its own "P" row (the town's buses web page) after the first type.
        assertEquals(asList("Train", "Propers Autobusos La Riera", "Bus"), texts(types, R.id.tv_name));
        assertEquals(View.VISIBLE, taxi.getVisibility());

        // Indices follow the display order: 0 is Train, 1 the added row, 2 Bus. The train and bus
        // rows pass their type letter in the TYPE extra.
        Intent trains = tap(screen, types.getChildAt(0).findViewById(R.id.rl_transport));
        assertEquals(TransportDetails.class.getName(), trains.getComponent().getClassName());
        assertEquals("T", trains.getStringExtra("TYPE"));
        Intent buses = tap(screen, types.getChildAt(2).findViewById(R.id.rl_transport));
        assertEquals("B", buses.getStringExtra("TYPE"));
        // The added row opens the shared web screen on Url.LIVE_MAP instead of TransportDetails.
        Intent liveMap = tap(screen, types.getChildAt(1).findViewById(R.id.rl_transport));
        assertEquals(CommonWebVIewActivity.class.getName(), liveMap.getComponent().getClassName());
        assertEquals(Url.LIVE_MAP, liveMap.getStringExtra(CommonWebVIewActivity.URL));
    }

    @Test
    public void routeListOpensItsPdfs() throws Exception {
        // TYPE "T" is the value the Transport train row sends, and it makes this screen list the
        // train routes.
        TransportDetails screen = start(TransportDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), TransportDetails.class).putExtra("TYPE", "T"));
        TableLayout routes = screen.findViewById(R.id.table_transport_dtls);
        waitFor(() -> routes.getChildCount() > 0);
        assertEquals(asList("Coast line: Vallcendra - Capital", "Coast line: Vallcendra - North"),
                texts(routes, R.id.tv_routeTitle));
        // tv_pdf1 shows only the file name. The tap below opens the full address under
        // server.origin() plus /files/.
        assertEquals(asList("train_timetable.pdf", "train_north.pdf"), texts(routes, R.id.tv_pdf1));
        // The second route has no second PDF.
        assertEquals(View.GONE, routes.getChildAt(1).findViewById(R.id.rl_dwnld2).getVisibility());

        Intent pdf = tap(screen, routes.getChildAt(0).findViewById(R.id.rl_dwnld));
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(server.origin() + "/files/train_timetable.pdf", pdf.getDataString());
        // The first route does have a second PDF, so its rl_dwnld2 opens the fares file.
        Intent fares = tap(screen, routes.getChildAt(0).findViewById(R.id.rl_dwnld2));
        assertEquals(server.origin() + "/files/train_fares.pdf", fares.getDataString());
    }

    @Test
    public void routePhotoOpensZoomed() throws Exception {
        // TYPE "B" loads the bus routes, whose first route carries a photo.
        TransportDetails screen = start(TransportDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), TransportDetails.class).putExtra("TYPE", "B"));
        TableLayout routes = screen.findViewById(R.id.table_transport_dtls);
        // The photo can arrive after its row, so the wait also needs the drawable to be set.
        waitFor(() -> routes.getChildCount() > 0
                && ((ImageView) routes.getChildAt(0).findViewById(R.id.iv_imagescreen)).getDrawable() != null);
        ImageView photo = routes.getChildAt(0).findViewById(R.id.iv_imagescreen);

        photo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        ImageView zoomed = zoom.findViewById(R.id.iv_zoom);
        assertTrue(zoomed instanceof TouchImageView);
        // assertSame requires the zoom dialog to show the very same drawable object as the row,
        // not a newly loaded copy.
        assertSame(photo.getDrawable(), zoomed.getDrawable());
        // The download button must queue exactly one DownloadManager request, for the photo's
        // address on the server.
        zoom.findViewById(R.id.iv_download).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(server.origin() + "/files/bus1.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void taxiRowListsTheDriversWhoCanBeDialled() throws Exception {
        Transport transport = start(Transport.class);
        TableLayout taxiRow = transport.findViewById(R.id.table_taxi);
        // The taxi row only appears once the transport data has loaded.
        waitFor(() -> taxiRow.getChildCount() > 0);
        Intent open = tap(transport, taxiRow.findViewById(R.id.rl_taxi));
        assertEquals(TaxiList.class.getName(), open.getComponent().getClassName());

        // TaxiList is started with the intent the row fired. No waitFor comes before its
        // assertions, so its rows are present as soon as setup returns.
        TaxiList screen = start(TaxiList.class, open);
        TableLayout drivers = screen.findViewById(R.id.table_taxi);
        assertEquals(asList("Jordi Puigdevall", "Nuria Castellet"), texts(drivers, R.id.tv_taxidriver));
        assertEquals(asList("+34 900 300 001", "+34 900 300 002"), texts(drivers, R.id.tv_phone));
        // The second driver's phone row dials the same number that its tv_phone shows.
        Intent dial = tap(screen, drivers.getChildAt(1).findViewById(R.id.rl_phon_brdr));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34 900 300 002", dial.getDataString());
    }

    @Test
    public void highlightsListTheirTitles() throws Exception {
        HighlightList screen = start(HighlightList.class);
        TableLayout table = screen.findViewById(R.id.table_highlight);
        waitFor(() -> table.getChildCount() > 0);
        // Titles come in server order. get(1) checks the details text of the second highlight.
        assertEquals(asList("Stream walk", "Old watchtower"), texts(table, R.id.tv_highlight_title));
        assertEquals("Sixteenth-century tower with a view over the whole coast.",
                texts(table, R.id.tv_highlight_details).get(1));
    }

    @Test
    public void telephonesListTheirNamesAndDialTheirNumbers() throws Exception {
        Telephone screen = start(Telephone.class);
        TableLayout table = screen.findViewById(R.id.table_telephone);
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(asList("Town hall", "Local police", "Health centre"), texts(table, R.id.tv_telephone_name));

        // Row 2 is the third entry, so the number dialled must be that entry's number.
        Intent dial = tap(screen, table.getChildAt(2).findViewById(R.id.rl_telephone));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34 900 400 003", dial.getDataString());
    }

    @Test
    public void galleryShowsEachPhotoSquareWithItsName() throws Exception {
        CityGallery screen = start(CityGallery.class);
        TableLayout table = screen.findViewById(R.id.table_city_gallery);
        // Waits for exactly three rows, the size of the gallery the server returns.
        waitFor(() -> table.getChildCount() == 3);
        assertEquals(asList("Placa Major", "The beach at dawn", "Summer festival"), texts(table, R.id.tv_photo_name));
        for (int i = 0; i < 3; i++) {
            View photo = table.getChildAt(i).findViewById(R.id.iv_city_photo);
            // Each photo view must be a SquareImageView, and the wait then requires its image to
            // have loaded. photo is effectively final within each pass, so the lambda can capture
            // it.
            assertTrue(photo instanceof SquareImageView);
            waitFor(() -> ((ImageView) photo).getDrawable() != null);
        }
    }
}
