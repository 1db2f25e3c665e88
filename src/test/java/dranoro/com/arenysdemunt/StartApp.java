/*
 * Walks the whole first launch and prints what Home shows. It starts its own stub server and
 * grants the three permissions Splash asks for. It then follows Splash's intent to the terms
 * screen, plays the page load by hand, accepts the terms and waits for the device registration.
 * Finally it builds Home from the accept intent and prints Home's city id, title, labels and the
 * server's device list. It does not extend ScreenSupport, so no city or acceptance is preset, and
 * it stops the server it started.
 */
package dranoro.com.arenysdemunt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cityapi.stub.CityApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, with Robolectric as its host and the city API replacement as
 * its server, and prints what Home shows. Not a test: run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CityApiServer server = CityApiServer.start();
        // Set before any activity is built, so that the app's requests go to this server.
        System.setProperty("cityapp.base_url", server.baseUrl());

        // The device's own id, which ConditionActivity sends with its registration.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d4e21");
        // setup runs Splash through resume, which is where the permission request is made.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The user taps Allow.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Request code 1 matches the code checked in StartFlowTest, and all three results are
        // granted.
        splash.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Splash waits 1500 ms after the grant before starting the terms screen, so idling that
        // long lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent terms = shadowOf(splash).getNextStartedActivity();
        ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class, terms).setup().get();
        // The host loads the terms page, which shows the heading, checkbox and buttons.
        WebView page = condition.findViewById(R.id.wv_terms);
        // No page is really loaded here, so the client's start and finish callbacks are called by
        // hand with the URL the screen asked for.
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = shadowOf(page).getLastLoadedUrl();
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        System.out.println("Terms " + url + " loaded; checkbox "
                + (condition.findViewById(R.id.cb_terms).isShown() ? "shown" : "hidden"));
        ((CheckBox) condition.findViewById(R.id.cb_terms)).setChecked(true);
        condition.findViewById(R.id.bttn_accept).performClick();
        // The device registration reaches the server in the background.
        for (int i = 0; i < 500 && server.devices().isEmpty(); i++) {
            Thread.sleep(10);
        }

        // Home is built from the intent the accept button fired, with whatever extras it carries.
        Home home = Robolectric.buildActivity(Home.class, shadowOf(condition).getNextStartedActivity()).setup().get();
        // Mode 0 is Context.MODE_PRIVATE, the same file the screens write.
        System.out.println("Home, city " + home.getSharedPreferences("MyPrefs", 0).getString("CITYID", "")
                + ": " + home.getSupportActionBar().getTitle());
        printTexts((ViewGroup) home.findViewById(R.id.ll_home));
        System.out.println("Devices registered with the server: " + server.devices());
        server.stop();
    }

    /**
     * Prints every TextView in tree order. Only views that are not TextViews are searched as
     * groups.
     */
    private static void printTexts(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                System.out.println("  [" + ((TextView) child).getText() + "]");
            } else if (child instanceof ViewGroup) {
                printTexts((ViewGroup) child);
            }
        }
    }
}
