/*
 * Drives the survey screens in order. SurveyList's table rows open Poll with a SURVEYID extra.
 * Poll fills in its title and description, and its enter button starts PollRegistration with
 * POLLSURVEYID and SURVEYTITLE. PollRegistration posts a registration and starts PollSurvey with
 * the new registration's id. The second test also submits the same DNI twice for one survey and
 * checks that the second attempt is refused with an alert, adds no row to server.registrations()
 * and starts no screen.
 */
package dranoro.com.arenysdemunt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The surveys: their list, a survey's page, registering for it and the survey form it opens. */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest extends ScreenSupport {

    @Test
    public void surveyListOpensPollWhoseEnterButtonOpensRegistration() throws Exception {
        SurveyList list = start(SurveyList.class);
        TableLayout table = list.findViewById(R.id.table_surveylist);
        // The table fills in after the screen has started, so the test waits for a first row
        // before reading the titles.
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(asList("New park in the Pla quarter", "Summer festival dates"), texts(table, R.id.tv_survey));

        // The second row is "Summer festival dates", so tapping it must carry survey id "2".
        Intent open = tap(list, table.getChildAt(1).findViewById(R.id.rl_survey));
        assertEquals(Poll.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("SURVEYID"));

        Poll poll = start(Poll.class, open);
        TextView title = poll.findViewById(R.id.tv_surveytitle);
        // The title is set only when the survey details arrive, so an empty title means they are
        // not loaded yet.
        waitFor(() -> title.length() > 0);
        assertEquals("Summer festival dates", title.getText().toString());
        assertEquals("Tell us which weekend suits you best for the summer festival.",
                ((TextView) poll.findViewById(R.id.tv_polldes_value)).getText().toString());

        Intent enter = tap(poll, poll.findViewById(R.id.bttn_enter));
        assertEquals(PollRegistration.class.getName(), enter.getComponent().getClassName());
        assertEquals("2", enter.getStringExtra("POLLSURVEYID"));
        assertEquals("Summer festival dates", enter.getStringExtra("SURVEYTITLE"));
    }

    @Test
    public void registrationOpensTheSurveyPageThenTheSameDniIsRefused() throws Exception {
        PollRegistration screen = start(PollRegistration.class, new Intent(getApplication(), PollRegistration.class)
                .putExtra("SURVEYTITLE", "New park in the Pla quarter").putExtra("POLLSURVEYID", "1"));
        ((EditText) screen.findViewById(R.id.et_firstname)).setText("Laia");
        ((EditText) screen.findViewById(R.id.et_lastname)).setText("Riera");
        ((EditText) screen.findViewById(R.id.et_dni)).setText("40111222K");
        ((EditText) screen.findViewById(R.id.et_mobi)).setText("600111222");
        // Counting first lets the test find this registration by index and check that exactly one
        // row is added.
        int before = server.registrations().size();

        screen.findViewById(R.id.bttn_registar).performClick();
        // Register can't be tapped again while its loading dialog is up.
        ProgressDialog working = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(working.isShowing());
        assertFalse(shadowOf(working).isCancelable());
        // A one-element array lets the lambda store the started intent, since a lambda can capture
        // only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // here rather than read again.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(before + 1, server.registrations().size());
        Map<String, String> saved = server.registrations().get(before);
        assertEquals(asList("1", "1", "Laia", "Riera", "40111222K", "600111222"), asList(saved.get("city_id"),
                saved.get("survey_id"), saved.get("fname"), saved.get("lname"), saved.get("dpin_no"), saved.get("mobile")));
        assertEquals(PollSurvey.class.getName(), next[0].getComponent().getClassName());
        // PollSurvey receives the id the server gave the new row, which ties the survey page to
        // this registration.
        assertEquals(saved.get("id"), next[0].getStringExtra("POLLUSERID"));
        PollSurvey page = start(PollSurvey.class, next[0]);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_survey)).getLastLoadedUrl();
        // The query's ids come from this run: survey 1, city 1 and the user id just saved,
        // followed by further parameters after the "&".
        assertTrue(url, url.contains("/survey_poll?survey_id=1&city_id=1&user_id=" + saved.get("id") + "&"));

        // The same screen is submitted again with unchanged fields, so the server receives the
        // same DNI for survey 1.
        screen.findViewById(R.id.bttn_registar).performClick();
        // The refusal is an AlertDialog; the page's loading dialog is a ProgressDialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This DNI is already registered for this survey", shadowOf(refused).getMessage().toString());
        assertEquals(before + 1, server.registrations().size());
        // Null means no screen was started after the refusal, because the earlier intent was
        // already taken by getNextStartedActivity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
