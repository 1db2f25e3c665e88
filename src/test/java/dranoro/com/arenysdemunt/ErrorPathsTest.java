package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

/**
 * What the screens show when the server has nothing for the chosen city: a status-0 reply toasts
 * the server's message, an empty list shows its placeholder text. (Every screen sends the one API
 * key the server accepts, so no screen path reaches the wrong-key reply.)
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends ScreenSupport {

    /**
     * City 2 has no budgets, so the server answers with status 0 and its message.
     */
    @Test
    public void statusZeroReplyToastsTheServersMessageAndListsNothing() throws Exception {
        prefs().edit().putString("CITYID", "2").putString("CITYNAME", "Puigverdal").commit();
        BudgetYear screen = start(BudgetYear.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The leading space comes from the screen, which puts one before the server's message.
        assertEquals(" No budgets for this city", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.table_budget_year)).getChildCount());
    }

    @Test
    public void emptyListsShowTheirPlaceholderText() throws Exception {
        prefs().edit().putString("CITYID", "2").putString("CITYNAME", "Puigverdal").commit();
        ClubList clubs = start(ClubList.class);
        ((ViewPager) clubs.findViewById(R.id.pager)).setCurrentItem(4);
        ViewGroup sports = clubs.findViewById(R.id.fl_sports);
        // The frame holds the table and gets one more child, the placeholder, once an empty reply
        // arrives; hence the wait for more than one child.
        waitFor(() -> sports.getChildCount() > 1);
        assertEquals("Sorry No Data Here", lastText(sports));
        assertEquals(0, ((TableLayout) clubs.findViewById(R.id.table_sports_clublist)).getChildCount());

        SurveyList surveys = start(SurveyList.class);
        ViewGroup area = surveys.findViewById(R.id.rl_surveyList);
        // The survey list shows a progress dialog while it loads, so it has finished once the
        // dialog is gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Actualment no hi ha cap consulta participativa", lastText(area));
        assertEquals(0, ((TableLayout) surveys.findViewById(R.id.table_surveylist)).getChildCount());
    }

    @Test
    public void failedRequestsAreToldToTheUser() throws Exception {
        // Url's base addresses are static fields, so they are saved here and restored in finally;
        // without that, later tests would still point at the closed port.
        String[] live = {Url.city, Url.survey, Url.reg};
        // Port 0 lets the system choose a free port. Closing the socket at once leaves nothing
        // listening there, so every request on it fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Url.city = Url.survey = Url.reg = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        try {
            start(BudgetYear.class);
            toldFailure(1);
            start(Budget.class, new Intent(getApplication(), Budget.class).putExtra("BUDGETYEAR", "2023"));
            toldFailure(2);
            start(Poll.class, new Intent(getApplication(), Poll.class).putExtra("SURVEYID", "1"));
            toldFailure(3);
            PollRegistration registration = start(PollRegistration.class,
                    new Intent(getApplication(), PollRegistration.class).putExtra("POLLSURVEYID", "1"));
            // Registration sends its request only when the button is clicked, unlike the other
            // screens, which send theirs on start.
            registration.findViewById(R.id.bttn_registar).performClick();
            toldFailure(4);
        } finally {
            Url.city = live[0];
            Url.survey = live[1];
            Url.reg = live[2];
        }
    }

    /**
     * Toasts add up over a test, so each step waits for the running total: the first failure makes
     * 1, the next 2, and so on.
     */
    private static void toldFailure(int toasts) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() == toasts);
        assertEquals(getApplication().getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the group's last child, which must be a TextView; any other view type throws
     * ClassCastException.
     */
    private static String lastText(ViewGroup group) {
        View last = group.getChildAt(group.getChildCount() - 1);
        return ((TextView) last).getText().toString();
    }
}
