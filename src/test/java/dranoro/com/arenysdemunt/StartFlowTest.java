/*
 * Covers the way in from Splash to Home. Each test removes CHECK, and the second also CITYID, so
 * the screens act as on a first launch. The first test pins Splash's delay to the millisecond and
 * checks that a dotted IPv4 address is stored as DEVICEIP. The second covers the refusal toast,
 * acceptance storing city 1 under the app name, and the direct jump to Home on a second launch. It
 * also checks that the stored fcm_id token reaches the server as gcm_id with device_name android.
 */
package dranoro.com.arenysdemunt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way in: Splash, the permission grant, the terms and the device registration. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends ScreenSupport {

    @Test
    public void splashOpensTermsAfterGrantAndStoresDeviceIp() throws Exception {
        // With CHECK removed, the terms count as not yet accepted.
        prefs().edit().remove("CHECK").commit();
        Splash splash = start(Splash.class);
        // The permission request is the only screen started before the grant.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The permission request shows up as a started activity with this action. Reading it here
        // consumes it, so later calls see only starts made after the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // The user taps Allow.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(1, permissions, new int[]{granted, granted, granted});

        // At 1499 ms nothing has started; one more millisecond reaches 1500 and the terms screen
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConditionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        String ip = prefs().getString("DEVICEIP", "");
        // Requires four dot-separated groups of 1 to 3 digits, such as 10.0.2.15. It does not
        // check that each group is at most 255.
        assertTrue("not an IPv4 address: " + ip, ip.matches("\\d{1,3}(\\.\\d{1,3}){3}"));
    }

    @Test
    public void termsMustBeTickedThenHomeOpensAndDeviceIsRegistered() throws Exception {
        prefs().edit().remove("CHECK").remove("CITYID").commit();
        ConditionActivity terms = start(ConditionActivity.class);
        // With CHECK removed, the terms screen stays open instead of forwarding to Home.
        assertNull(shadowOf(terms).getNextStartedActivity());

        terms.findViewById(R.id.bttn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accept with the box unticked starts nothing and only shows the toast.
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertEquals("Please Accept the Terms and Condition", ShadowToast.getTextOfLatestToast());

        ((CheckBox) terms.findViewById(R.id.cb_terms)).setChecked(true);
        Intent home = tap(terms, terms.findViewById(R.id.bttn_accept));
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(1, prefs().getInt("CHECK", 0));
        assertEquals("1", prefs().getString("CITYID", ""));
        // With CITYID removed, accepting stores city 1 and takes its name from the app_name
        // string.
        assertEquals(terms.getString(R.string.app_name), prefs().getString("CITYNAME", ""));

        // Accepted once: the next launch goes straight to Home.
        ConditionActivity again = start(ConditionActivity.class);
        // CHECK is now 1, so a new ConditionActivity forwards to Home and finishes itself.
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        String token = prefs().getString("fcm_id", "");
        assertFalse(token.isEmpty());
        // Registration runs in the background, so this waits until a device with the stored token
        // as gcm_id and device_name android is recorded. A recorded device without gcm_id would
        // throw here and fail the wait.
        waitFor(() -> {
            for (Map<String, String> device : server.devices())
                if (device.get("gcm_id").equals(token) && device.get("device_name").equals("android"))
                    return true;
            return false;
        });
    }
}
