/*
 * Robolectric tests of the schedule import that EventUpdateService runs against a StandIn server;
 * each test checks the Event, Speaker and Slot tables after a sync. sync sets up MainActivity only
 * to capture the service intent its start sends. It then runs onHandleIntent on the test thread,
 * so the import has finished when sync returns. csv writes a schedule with the 19-column header
 * into the temporary folder; tests rewrite that file while the server runs to change what it
 * serves.
 */
package at.ac.garlario.or2015.or2015.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import at.ac.garlario.or2015.or2015.StandIn;
import at.ac.garlario.or2015.or2015.activities.MainActivity;
import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.models.Slot;
import at.ac.garlario.or2015.or2015.models.Speaker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs EventUpdateService with the intent that MainActivity.onResume starts it with. */
    public static void sync() {
        Robolectric.setupActivity(MainActivity.class);
        // This pops the first service intent the application started. It is null if MainActivity
        // started none.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        // create runs the service's onCreate. onHandleIntent is then called directly, so no worker
        // thread runs and any exception reaches the test.
        Robolectric.buildIntentService(EventUpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    private File missing() {
        // A path in the temporary folder that no test writes, passed to StandIn where the server
        // is to have no such file.
        return new File(folder.getRoot(), "missing");
    }

    private File csv(String... rows) throws Exception {
        // The file name never changes, so a later call overwrites the earlier schedule in place.
        File file = new File(folder.getRoot(), "schedule_android.csv");
        StringBuilder text = new StringBuilder("id,type,stream,track,session,title,status,format,slot,room,abstract,"
                + "kw1,kw2,kw3,role,first,last,email,affiliation\n");
        for (String row : rows) {
            text.append(row).append('\n');
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A row of 19 columns: id, stream, title, status, slot, room, then the speaker's names. */
    private static String row(String id, String status, String slot, String speaker) {
        // The speaker needs a space; a single name makes name[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] name = speaker.split(" ");
        // For example, row("1", "", "Wednesday, 10:30-12:00", "Ann Lee") gives stream Stream 1,
        // title Title 1, an empty status, and the slot in quotes because it contains a comma. It
        // also gives room Room 1, first name Ann and last name Lee, and the trailing comma leaves
        // affiliation empty.
        return id + ",talk,Stream " + id + ",,,Title " + id + "," + status + ",,\"" + slot + "\",Room " + id
                + ",About " + id + ",k1,k2,k3,speaker," + name[0] + "," + name[1] + "," + name[0] + "@example.org,";
    }

    private static List<String> events() {
        List<String> titles = new ArrayList<>();
        for (Event event : Event.events()) {
            // Each event is rendered as title @ date, room by first speaker, and the list is
            // sorted so that the comparisons ignore database order. An event with no speaker makes
            // get(0) throw.
            titles.add(event.getTitle() + " @ " + event.getDate() + ", " + event.getRoomName()
                    + " by " + event.speakers().get(0).getFullName());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void seedsEmptyDatabaseFromAssetThenImportsServedFile() throws Exception {
        try (StandIn server = new StandIn(missing(), missing())) {
            sync();
        }
        // With no schedule file served, the first sync still yields 9 events, 7 speakers and 6
        // slots. These counts rest on the data the app seeds from, so that data and these numbers
        // change together.
        assertEquals(9, Event.events().size());
        assertEquals(7, Speaker.speakers().size());
        assertEquals(6, Slot.slots().size());

        try (StandIn server = new StandIn(missing(), csv(row("1", "", "Wednesday, 10:30-12:00", "Ann Lee"),
                row("2", "", "Friday, 09:00-10:00", "Bob Ray")))) {
            sync();
        }
        // The second sync replaces the seed entirely: only the two served events remain. The slot
        // Wednesday, 10:30-12:00 reads as the date Wednesday - 10:30-12:00.
        assertEquals(List.of("Title 1 @ Wednesday - 10:30-12:00, Room 1 by Ann Lee",
                "Title 2 @ Friday - 09:00-10:00, Room 2 by Bob Ray"), events());
        // Speakers of the seed are dropped too: 7 become 2.
        assertEquals(2, Speaker.speakers().size());
    }

    @Test
    public void downloadsOnlyWhenTheEtagChanges() throws Exception {
        File file = csv(row("1", "", "Wednesday, 10:30-12:00", "Ann Lee"), row("2", "", "Friday, 09:00-10:00", "Bob Ray"));
        try (StandIn server = new StandIn(missing(), file)) {
            sync();
            Event.loadFromRemoteId(2).delete();
            // Event 2 was deleted locally and the served file is unchanged, so still having one
            // event afterwards shows that this sync did not import again.
            sync();
            assertEquals(1, Event.events().size());

            // Rewriting the file with a third row changes what is served. The next sync then
            // imports again and also brings back the deleted event 2, giving 3.
            csv(row("1", "", "Wednesday, 10:30-12:00", "Ann Lee"), row("2", "", "Friday, 09:00-10:00", "Bob Ray"),
                    row("3", "", "Friday, 09:00-10:00", "Cy Doe"));
            sync();
            assertEquals(3, Event.events().size());
        }
    }

    @Test
    public void reimportKeepsFavouritesAndDropsCancelledAndMissingRows() throws Exception {
        File file = csv(row("1", "", "Thursday, 08:30-10:00", "Ann Lee"), row("2", "", "Friday, 09:00-10:00", "Bob Ray"),
                row("3", "", "Friday, 09:00-10:00", "Cy Doe"), row("4", "", "Friday, 09:00-10:00", "Di Fox"));
        try (StandIn server = new StandIn(missing(), file)) {
            sync();
            Event favourite = Event.loadFromRemoteId(1);
            favourite.setFavorite(true);
            favourite.save();

            // Row 2's status " Cancelled " and row 3's "canceled" both drop their rows, so
            // surrounding spaces, case and both spellings count. Row 4 is gone from the file, and
            // the row with an empty id and the three-column row 6 are skipped.
            csv(row("1", "", "Thursday, 08:30-10:00", "Ann Lee"), row("2", " Cancelled ", "Friday, 09:00-10:00", "Bob Ray"),
                    row("3", "canceled", "Friday, 09:00-10:00", "Cy Doe"), row("5", "", "Thursday, 8:30-10:00", "Ed Gray"),
                    row("", "", "Friday, 09:00-10:00", "No Id"), "6,talk,Short row");
            sync();
        }
        assertEquals(List.of("Title 1 @ Thursday - 08:30-10:00, Room 1 by Ann Lee",
                "Title 5 @ Thursday - 08:30-10:00, Room 5 by Ed Gray"), events());
        // Event 1 survives the reimport and keeps the favourite flag set before it.
        assertTrue(Event.loadFromRemoteId(1).isFavorite());
        // Row 5's slot Thursday, 8:30-10:00 is padded to 08:30, so it joins event 1's slot rather
        // than making a new one, and no slot keeps the unpadded form.
        assertEquals(Event.loadFromRemoteId(1).getSlotName(), Event.loadFromRemoteId(5).getSlotName());
        for (Slot slot : Slot.slots()) {
            assertFalse(slot.getName().contains(", 8:30"));
        }
        // Only Ann Lee and Ed Gray remain; speakers of dropped rows are removed too.
        assertEquals(2, Speaker.speakers().size());
    }
}
