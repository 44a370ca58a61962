/*
 * Helpers that tests use to read screens while Robolectric's main looper is paused. waitUntil
 * repeatedly drains the looper's queued tasks and polls a condition. rows builds on waitUntil: it
 * reads an expandable event list only once the expected groups exist and are expanded. text and
 * find pick single views out of a view tree.
 */
package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Reads the screens under Robolectric's paused main looper. */
public final class Ui {

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give the ten seconds. The condition is checked after each
        // idle, so one that already holds returns after a single idle, with no sleep.
        for (int i = 0; i < 200; i++) {
            // idle runs the tasks posted to the paused main looper so far; without it, nothing
            // posted to the main thread would run while this thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * The slot headers and the event rows ("title | stream", with " *" for a favourite) of an event
     * list, once its loaders have delivered the given number of slots and all their events.
     */
    public static List<String> rows(final ExpandableListView list, final int slots) throws Exception {
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Loaded means exactly the expected number of groups and every one of them
                // expanded. For example, slots 3 with 3 groups, one of them collapsed, keeps
                // waiting.
                boolean loaded = adapter.getGroupCount() == slots;
                for (int g = 0; g < adapter.getGroupCount(); g++) {
                    loaded &= list.isGroupExpanded(g);
                }
                return loaded;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < slots; g++) {
            // Group and child views are built fresh from the adapter with no view to reuse, rather
            // than read from the list's children, so rows off the screen are included too.
            rows.add(text(adapter.getGroupView(g, true, null, list), R.id.slot));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                rows.add(text(row, R.id.title) + " | " + text(row, R.id.subtitle)
                        + (((CheckBox) row.findViewById(R.id.favorite)).isChecked() ? " *" : ""));
            }
        }
        return rows;
    }

    /**
     * Throws ClassCastException if the view of that id is not a TextView, and NullPointerException
     * if the tree has no view of that id.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view of the given class in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first: a parent is tested before its children, and children in index
        // order. It gives null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
