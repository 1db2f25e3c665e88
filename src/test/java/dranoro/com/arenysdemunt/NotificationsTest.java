/*
 * Checks that the notification list shows the city's items and opens each one by its type. An
 * Agenda row opens EventDetails with EVENTID, and a News row opens NewsDetails with NEWSID. The
 * second test starts NewsDetails directly with news id 1 and waits until the fetched title has
 * been set.
 */
package dranoro.com.arenysdemunt;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** The city's notifications and the news a notification opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ScreenSupport {

    @Test
    public void notificationsListTheCitysAndOpenAnEventOrNewsByType() throws Exception {
        NotificationList screen = start(NotificationList.class);
        TableLayout table = screen.findViewById(R.id.table_newslist);
        // The rows arrive with the background response.
        waitFor(() -> table.getChildCount() > 0);

        // tv_title holds the type label, not a headline; the headline text is in tv_desc.
        assertEquals(asList("Agenda", "News", "Agenda"), texts(table, R.id.tv_title));
        assertEquals(asList("Spring concert this Saturday at 19:00", "The library reopens on Monday",
                "Handball tournament: come and cheer"), texts(table, R.id.tv_desc));

        // Row 0 is an Agenda item and row 1 a News item. Both carry id "1", so the type alone
        // decides which screen opens.
        Intent event = tap(screen, table.getChildAt(0).findViewById(R.id.ll_newslist));
        assertEquals(EventDetails.class.getName(), event.getComponent().getClassName());
        assertEquals("1", event.getStringExtra("EVENTID"));

        Intent news = tap(screen, table.getChildAt(1).findViewById(R.id.ll_newslist));
        assertEquals(NewsDetails.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("NEWSID"));
    }

    @Test
    public void newsDetailsShowTheNewsTitleAndText() throws Exception {
        NewsDetails screen = start(NewsDetails.class,
                new Intent(getApplication(), NewsDetails.class).putExtra("NEWSID", "1"));
        TextView title = screen.findViewById(R.id.tv_news_title);
        // A non-empty title means the response has filled the screen.
        waitFor(() -> title.length() > 0);

        assertEquals("The library reopens", title.getText().toString());
        assertEquals("After two months of works the town library reopens with a new children's room.",
                ((TextView) screen.findViewById(R.id.tv_news_details)).getText().toString());
    }
}
