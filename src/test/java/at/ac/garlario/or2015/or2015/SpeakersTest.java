/*
 * Opens SpeakersActivity on the seeded data and checks that the list is sorted by last name and
 * grouped in alphabet sections. It also checks that a tap opens the speaker's event and that
 * search matches parts of first and last names in any case.
 */
package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import at.ac.garlario.or2015.or2015.activities.EventActivity;
import at.ac.garlario.or2015.or2015.activities.SpeakersActivity;
import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.services.ScheduleSyncTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9 on the speakers of initial_data.csv, which the sync seeds. */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {
    private SpeakersActivity activity;
    private ListView list;

    @Before
    public void openSpeakers() {
        ScheduleSyncTest.sync();
        activity = Robolectric.setupActivity(SpeakersActivity.class);
        // The list is found inside the container that ScheduleActivity filled with
        // SpeakerListFragment.
        list = Ui.find(activity.findViewById(R.id.container), ListView.class);
    }

    /** Waits for the list to show the given rows, each "name | stream". */
    private void assertRows(final String... expected) throws Exception {
        // Rows are rebuilt on every check, and a null adapter counts as no rows, because the list
        // may still be loading.
        Ui.waitUntil(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                rows.add(Ui.text(row, R.id.name) + " | " + Ui.text(row, R.id.session_name));
            }
            return rows.equals(List.of(expected));
        });
    }

    @Test
    public void listsSpeakersByNameAndOpensTheirEvent() throws Exception {
        // The order follows last names: Carl Zeller comes after Maria Novak, although C comes
        // before M.
        assertRows("Anna Berger | Scheduling", "Eva Fischer | Optimization", "Georg Huber | Energy",
                "Ida Jung | Health Care", "Karl Lang | Plenary", "Maria Novak | Logistics", "Carl Zeller | Logistics");
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        // Sections are last-name initials: row 0 falls under B, row 1 under F and row 6 under Z.
        assertEquals(List.of("B", "F", "Z"), List.of(sections.getSections()[sections.getSectionForPosition(0)],
                sections.getSections()[sections.getSectionForPosition(1)], sections.getSections()[sections.getSectionForPosition(6)]));
        // Section 26 resolves to position 6, the row of the last speaker.
        assertEquals(6, sections.getPositionForSection(26));

        // Row 5 is Maria Novak, and the activity opens her first event, whose title is checked
        // below.
        list.performItemClick(null, 5, list.getAdapter().getItemId(5));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Inventory Control with Lost Sales",
                Event.load(Event.class, intent.getLongExtra(EventActivity.EVENT_ID, 0)).getTitle());
    }

    @Test
    public void searchMatchesFirstAndLastNames() throws Exception {
        SearchView search = Ui.find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("ann", false);
        assertRows("Anna Berger | Scheduling");
        // Upper-case input matches lower-case name text, and "ELLER" is only part of a last name.
        search.setQuery("ELLER", false);
        assertRows("Carl Zeller | Logistics");
        search.setQuery("xyz", false);
        // A query without a match must empty the list, which is checked as no rows at all.
        assertRows();
    }
}
