/*
 * Supplies the per-test setup and the helpers the screen tests share. start builds an activity
 * through its full Robolectric lifecycle, tap clicks a view and returns the intent it started,
 * texts collects one label per table row, and waitFor polls the main looper with a time limit.
 * server is static, so one stub server serves every test class run in the same JVM.
 */
package dranoro.com.arenysdemunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cityapi.stub.CityApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: points the app at one city API replacement for the whole run (Url
 * reads its base once), starts each test with city 1 chosen and the terms accepted, and waits
 * for the screens' background requests.
 */
public abstract class ScreenSupport {
    static CityApiServer server;

    @Before
    public void startServerAndChooseCity() throws Exception {
        // The server is started only on the first test and reused afterwards, so its stored
        // incidents and devices build up over the run.
        if (server == null) {
            server = CityApiServer.start();
            System.setProperty("cityapp.base_url", server.baseUrl());
        }
        // These keys are rewritten before every test because tests remove or change them. commit
        // writes them synchronously, before any screen starts.
        prefs().edit().putInt("CHECK", 1).putString("CITYID", "1").putString("CITYNAME", "Vallcendra").commit();
    }

    static android.content.SharedPreferences prefs() {
        // Tests and screens must use this file name for each to see the other's stored keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, as the screens' requests come back. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 seconds. Each pass idles the looper, checks the condition, then sleeps
        // 20 ms so background requests can answer.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before the check runs any callbacks that background work has already posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T start(Class<T> screen) throws Exception {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        // setup drives the activity through create, start and resume, so its views exist when
        // start returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    /** Taps the view and returns the intent of the screen it started. */
    static Intent tap(Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a later call returns the next started one
        // or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** The text of the view 'id' in each row of the table. */
    static List<String> texts(ViewGroup table, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Every row must contain a TextView with this id, or this line throws.
            out.add(((TextView) table.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
