/*
 * Checks the news list in MainActivity and the NewsActivity it opens. Stored records show while
 * the feed fails, and a refresh then shows only the feed's entries. A tapped row opens its own
 * record, and an unknown id finishes NewsActivity.
 */
package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import at.ac.garlario.or2015.or2015.activities.MainActivity;
import at.ac.garlario.or2015.or2015.activities.NewsActivity;
import at.ac.garlario.or2015.or2015.fragments.NewsFragment;
import at.ac.garlario.or2015.or2015.models.News;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each row as "day month title: subtitle". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(Ui.text(row, R.id.day) + " " + Ui.text(row, R.id.month) + " " + Ui.text(row, R.id.title) + ": "
                    + Ui.text(row, R.id.subtitle));
        }
        return rows;
    }

    /**
     * The rows are rebuilt on every check, so entries the adapter receives later are still seen.
     */
    private static void waitForRows(final ListView list, final String... expected) throws Exception {
        Ui.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).equals(List.of(expected));
            }
        });
    }

    @Test
    public void startShowsStoredNewsUntilTheFeedAnswers() throws Exception {
        // Saved before the activity starts, so the list has a record to show while the feed fails.
        new News("0", "Stored", "2015-09-20 10:00:00", "Kept until the feed answers").save();
        File file = new File(folder.getRoot(), "news.json");
        try (StandIn server = new StandIn(file, file)) {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // The file has not been written yet, and the first request is answered with 404; the
            // stored record must survive that failure.
            assertEquals("GET /or2015/getnews/ 404", server.nextRequest());
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
            // The refresh indicator stopping marks the failed load as finished, so the rows are
            // read only after that.
            Ui.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !swipe.isRefreshing();
                }
            });
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            assertEquals(List.of("20 Sep Stored: Kept until the feed answers"), rows(list));

            // Writing the file before onRefresh gives the next request a body of two entries.
            Files.write(file.toPath(), ("[{\"title\":\"Doors open\",\"date\":\"2015-09-23 08:00:00\",\"content\":\"Hall A\"},"
                    + "{\"title\":\"Welcome\",\"date\":\"2015-08-05 12:00:00\",\"content\":\"Hello\"}]")
                    .getBytes(StandardCharsets.UTF_8));
            ((NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
            // The stored record is gone, and the day is padded to two digits, as the second row
            // shows.
            waitForRows(list, "23 Sep Doors open: Hall A", "05 Aug Welcome: Hello");
        }
    }

    @Test
    public void tappingARowOpensThatNews() {
        new News("0", "Older", "2015-09-01 10:00:00", "First text").save();
        new News("1", "Newer", "2015-09-21 09:30:00", "Second text").save();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Position 1 is the second row. The list shows the later record first, so this row holds
        // the older one.
        list.performItemClick(null, 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        assertEquals("Older", Ui.text(news.getWindow().getDecorView(), R.id.title));
        assertEquals("First text", Ui.text(news.getWindow().getDecorView(), R.id.text));
        // The expected date is read from News.news() instead of a literal, so the test follows
        // whatever date form the model returns.
        assertEquals(News.news().get(1).getDate(), Ui.text(news.getWindow().getDecorView(), R.id.date));

        // 99 matches no saved record, so onCreate finishes the screen at once.
        assertTrue(Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("PARAM_NEWS_ID", 99L))
                .setup().get().isFinishing());
    }
}
