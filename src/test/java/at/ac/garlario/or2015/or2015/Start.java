/*
 * Prints the first screen of MainActivity while a StandIn server serves stubs/news.json, with
 * missing.csv passed as the schedule path. After setupActivity it runs the main looper through
 * Ui.waitUntil until the news ListView has a row. It then prints the activity title and header,
 * and the day, month, title and subtitle of each row.
 */
package at.ac.garlario.or2015.or2015;

import android.widget.ListView;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.activities.MainActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: launches the launcher activity, with the stand-in server
 * serving stubs/news.json, and prints what the first screen shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        try (StandIn server = new StandIn(new File("stubs/news.json"), new File("missing.csv"))) {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            final ListView list = (ListView) activity.findViewById(android.R.id.list);
            // Rows are read only after this wait; a feed that never yields a row fails the test
            // with timed out after about ten seconds.
            Ui.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getChildCount() > 0;
                }
            });
            System.out.println("== " + activity.getTitle() + ": "
                    + ((TextView) activity.findViewById(R.id.header)).getText());
            // This counts only the children the ListView has laid out, so with many items it can
            // print fewer rows than the adapter holds.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.day)).getText() + " "
                        + ((TextView) list.getChildAt(i).findViewById(R.id.month)).getText() + "  "
                        + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + ": "
                        + ((TextView) list.getChildAt(i).findViewById(R.id.subtitle)).getText());
            }
        }
    }
}
