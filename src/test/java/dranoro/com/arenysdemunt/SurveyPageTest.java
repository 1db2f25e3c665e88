/*
 * Runs Splash so it stores a non-empty DEVICEIP preference, then opens PollSurvey with a survey
 * title and ids. It checks that the URL its WebView loaded last ends with that address as the
 * ip_address parameter.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey page is told the device's address that Splash stored. */
@RunWith(RobolectricTestRunner.class)
public class SurveyPageTest extends ScreenSupport {

    @Test
    public void surveyUrlCarriesTheStoredDeviceAddress() throws Exception {
        start(Splash.class);
        String ip = prefs().getString("DEVICEIP", "");
        // An empty address would let the endsWith check pass on a bare "&ip_address=" suffix, so
        // it is ruled out first.
        assertFalse(ip.isEmpty());

        PollSurvey survey = start(PollSurvey.class, new Intent(RuntimeEnvironment.getApplication(), PollSurvey.class)
                .putExtra("SURVEYTITLE", "New park in the Pla quarter")
                .putExtra("POLLSURVEYID", "1")
                .putExtra("POLLUSERID", "1"));
        String url = shadowOf((WebView) survey.findViewById(R.id.wv_survey)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&ip_address=" + ip));
    }
}
