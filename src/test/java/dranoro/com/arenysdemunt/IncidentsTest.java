/*
 * Sends the incident form to the stub server and checks both the stored record and the toast the
 * user sees. The server is shared by the whole run and keeps what earlier tests sent. For that
 * reason each test counts server.incidents() before sending and compares against that count. fill
 * writes the four fields in the order name, phone, address, observation.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Reporting an incident to the town hall. */
@RunWith(RobolectricTestRunner.class)
public class IncidentsTest extends ScreenSupport {

    @Test
    public void incidentSentFromTheListIsStoredAndThanked() throws Exception {
        IncidentList list = start(IncidentList.class);
        Intent open = tap(list, list.findViewById(R.id.send_inci));
        assertEquals(IncidentInformation.class.getName(), open.getComponent().getClassName());

        IncidentInformation form = start(IncidentInformation.class, open);
        // before is also the index at which the new incident is expected, since the server adds it
        // after the earlier ones.
        int before = server.incidents().size();
        fill(form, "Anna Soler", "600222333", "Carrer del Torrent 30", "Broken street lamp");
        form.findViewById(R.id.bt_send).performClick();
        // Sending runs in the background, and the toast only appears once the response is handled
        // on the main looper.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(" Thank you, your incident has been reported", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.incidents().size());
        Map<String, String> saved = server.incidents().get(before);
        // city_id 1 comes from the base-class setup, not from any field of the form.
        assertEquals(asList("1", "Anna Soler", "600222333", "Carrer del Torrent 30", "Broken street lamp"),
                asList(saved.get("city_id"), saved.get("name"), saved.get("phone"), saved.get("address"),
                        saved.get("observation")));
        // A successful send closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void incidentWithoutObservationIsRefusedAndNotStored() throws Exception {
        IncidentInformation form = start(IncidentInformation.class,
                new Intent(getApplication(), IncidentInformation.class));
        int before = server.incidents().size();
        // Only the observation is empty, so it alone is the reason for the refusal.
        fill(form, "Anna Soler", "600222333", "Carrer del Torrent 30", "");
        form.findViewById(R.id.bt_send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(" Please fill in the address and the observation", ShadowToast.getTextOfLatestToast());
        // An unchanged count plus a form still open shows the request was refused before anything
        // was stored.
        assertEquals(before, server.incidents().size());
        assertFalse(form.isFinishing());
    }

    private static void fill(IncidentInformation form, String name, String phone, String address, String observation) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_address)).setText(address);
        ((EditText) form.findViewById(R.id.et_observation)).setText(observation);
    }
}
