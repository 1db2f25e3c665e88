/*
 * Robolectric tests that start the city screens against the test server and read what they render.
 * Each test starts a screen, waits until its asynchronous reply has filled the views, and then
 * compares texts, visibility or drawables. Taps are checked through the Intent they produce, which
 * is then used to start the next screen, so a chain of screens is followed the way a user moves
 * through them. The expected strings are the test server's data for city 1.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The city section: its details, the mayor, the budgets by year and the notices of city 1. */
@RunWith(RobolectricTestRunner.class)
public class AboutCityTest extends ScreenSupport {

    @Test
    public void cityDetailsShowTheTextAndImageOfTheChosenCity() throws Exception {
        CityDetails screen = start(CityDetails.class);
        TextView about = screen.findViewById(R.id.tv_citydetails);
        ImageView image = screen.findViewById(R.id.iv_aboutCity);
        // The screen fills its views only after its reply arrives, so the assertions wait until
        // both the text and the picture are there.
        waitFor(() -> about.length() > 0 && image.getDrawable() != null);

        assertEquals("Vallcendra is a small town between the hills and the sea, known for its stream walks,"
                + " its Saturday market and its summer festival.", about.getText().toString());
        assertEquals(View.VISIBLE, image.getVisibility());
        // The server's placeholder for /files/city1.png is 8x8 pixels.
        assertEquals(8, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void mayorShowsNameDetailsAndSpeech() throws Exception {
        AboutCity about = start(AboutCity.class);
        // The Mayor screen is started with the exact Intent the tap on the mayor row produced, so
        // the test covers the navigation as well as the screen.
        Mayor screen = start(Mayor.class, tap(about, about.findViewById(R.id.rl_mayor)));
        TextView name = screen.findViewById(R.id.tv_name);
        waitFor(() -> name.length() > 0);

        assertEquals("Marta Ferrandis Soler", name.getText().toString());
        assertEquals("Mayor since 2023. Teacher at the town school for fifteen years.",
                ((TextView) screen.findViewById(R.id.tv_mymayoabt)).getText().toString());
        assertEquals("Welcome to Vallcendra. This app brings the town hall to your pocket: events, clubs,"
                        + " services and your say in our surveys.",
                ((TextView) screen.findViewById(R.id.tv_mymayospch)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_mayospch).getVisibility());
    }

    @Test
    public void budgetYearOpensThatYearsBudgetWhoseFileOpens() throws Exception {
        AboutCity about = start(AboutCity.class);
        BudgetYear years = start(BudgetYear.class, tap(about, about.findViewById(R.id.rl_budget)));
        TableLayout yearTable = years.findViewById(R.id.table_budget_year);
        waitFor(() -> yearTable.getChildCount() > 0);
        // Year rows come in the server's order, newest first.
        assertEquals(asList("2024", "2023"), texts(yearTable, R.id.tv_budget_year));

        // The second year row is tapped; its year must travel to Budget as the BUDGETYEAR string
        // extra.
        Intent open = tap(years, yearTable.getChildAt(1).findViewById(R.id.rl_budgetyear));
        assertEquals(Budget.class.getName(), open.getComponent().getClassName());
        assertEquals("2023", open.getStringExtra("BUDGETYEAR"));

        Budget budget = start(Budget.class, open);
        TableLayout rows = budget.findViewById(R.id.table_budget);
        waitFor(() -> rows.getChildCount() > 0);
        // One row per budget document of the chosen year, each labelled with a range that begins
        // and ends in that year.
        assertEquals(asList("Annual budget 2023-2023", "Closing accounts 2023-2023"), texts(rows, R.id.tv_budgetdate));

        View first = rows.getChildAt(0);
        View files = first.findViewById(R.id.table_budgetcomponent);
        // A budget row's file list starts collapsed. A click on its header opens the list and
        // swaps the plus icon for the minus one.
        assertEquals(View.GONE, files.getVisibility());
        first.findViewById(R.id.rl_budget).performClick();
        assertEquals(View.VISIBLE, files.getVisibility());
        ImageView plus = first.findViewById(R.id.iv_plus);
        // getCreatedFromResId shows which drawable resource the icon was last set from.
        assertEquals(R.drawable.minus, shadowOf(plus.getDrawable()).getCreatedFromResId());
        assertEquals("budget2023.pdf", ((TextView) files.findViewById(R.id.tv_budget)).getText().toString());

        Intent file = tap(budget, files.findViewById(R.id.iv_budget));
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        // The file opens with ACTION_VIEW on the server's /files path plus the file name shown in
        // the row.
        assertEquals(server.origin() + "/files/budget2023.pdf", file.getDataString());
    }

    @Test
    public void noticesOpenFromAboutCityAndListTheCitysNotices() throws Exception {
        AboutCity about = start(AboutCity.class);
        Intent open = tap(about, about.findViewById(R.id.rl_notice));
        assertEquals(NoticeList.class.getName(), open.getComponent().getClassName());

        NoticeList screen = start(NoticeList.class, open);
        TableLayout table = screen.findViewById(R.id.table_notice);
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(asList("Water cut in the Pla quarter", "New opening hours of the library"),
                texts(table, R.id.tv_notice_title));
        // The dates are compared as the raw text the server sends, in the server's order.
        assertEquals(asList("2025-05-05", "2025-04-28"), texts(table, R.id.tv_notice_date));
        assertEquals("Water will be cut from 8:00 to 12:00 for pipe repairs.",
                texts(table, R.id.tv_notice_details).get(0));
    }
}
