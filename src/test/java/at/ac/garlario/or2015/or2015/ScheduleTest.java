/*
 * Drives the drawer, the per-day pager, search, favourites and the event screen against the seeded
 * schedule. Each test checks what the views show and which intents are started. Helpers read a
 * day's page from the pager adapter, a day header's text color and the toolbar menu of an event
 * screen.
 */
package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.activities.EventActivity;
import at.ac.garlario.or2015.or2015.activities.FavoritesActivity;
import at.ac.garlario.or2015.or2015.activities.MainActivity;
import at.ac.garlario.or2015.or2015.activities.ScheduleActivity;
import at.ac.garlario.or2015.or2015.activities.SpeakersActivity;
import at.ac.garlario.or2015.or2015.activities.VenuesActivity;
import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.services.ScheduleSyncTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 8 on the schedule of initial_data.csv, which the sync seeds. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void seed() {
        // Runs before every test, so each one finds the seeded events and speakers.
        ScheduleSyncTest.sync();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // Takes the next started intent off the shadow's queue, or null when nothing was started.
        // Two calls consume two starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ExpandableListView page(ScheduleActivity activity, int day) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // instantiateItem returns the fragment for that day index, whether it exists already or is
        // new. Its root view is the day's expandable list, and day 0 is the first tab.
        return (ExpandableListView) ((Fragment) pager.getAdapter().instantiateItem(pager, day)).getView();
    }

    private static int headerColor(ScheduleActivity activity, int header) {
        // The header's first child is its label, and the label's text color marks the selected
        // day.
        return ((TextView) ((ViewGroup) activity.findViewById(header)).getChildAt(0)).getCurrentTextColor();
    }

    private static EventActivity openEvent(long id) {
        // setup runs the activity through create, start and resume, so onCreate's lookups and any
        // finish have already happened.
        return Robolectric.buildActivity(EventActivity.class, new Intent().putExtra(EventActivity.EVENT_ID, id))
                .setup().get();
    }

    private static Menu menu(EventActivity activity) {
        // The event screen's menu lives on its Toolbar, so it is found in the view tree rather
        // than through the activity.
        return Ui.find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    @Test
    public void drawerListsTheSectionsAndOpensTheChosenOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView navigation = (ListView) activity.findViewById(R.id.navigation);
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            sections.add(navigation.getAdapter().getItem(i).toString());
        }
        // The drawer shows R.array.navigation in order, so this list fixes both the labels and the
        // positions that SECTIONS relies on.
        assertEquals(List.of("News", "Schedule", "Favorites", "Speakers", "Venues", "More"), sections);
        // MainActivity reports position 0, so its row is the checked one.
        assertEquals(0, navigation.getCheckedItemPosition());

        // Position 3 starts SpeakersActivity. Position 0 is MainActivity itself, so that click
        // only closes the drawer and starts nothing.
        navigation.performItemClick(null, 3, 3);
        assertEquals(SpeakersActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        navigation.performItemClick(null, 0, 0);
        assertEquals(null, nextStarted(activity));

        VenuesActivity venues = Robolectric.setupActivity(VenuesActivity.class);
        // VenuesActivity checks position 4, its index in SECTIONS.
        assertEquals(4, ((ListView) venues.findViewById(R.id.navigation)).getCheckedItemPosition());
    }

    @Test
    public void daysShowTheirOwnSlotsAndHeadersFollowThePager() throws Exception {
        ScheduleActivity activity = Robolectric.setupActivity(ScheduleActivity.class);
        // Group rows are the day's time slots, and the rows under each are "title | stream" for
        // that slot's events.
        assertEquals(List.of("08:30-10:00", "Flow Shop Scheduling with Setup Times | Scheduling",
                "Vehicle Routing in City Logistics | Logistics", "10:30-12:00",
                "Column Generation for Crew Rostering | Optimization"), Ui.rows(page(activity, 0), 2));

        int dark = activity.getResources().getColor(R.color.blue_dark);
        int light = activity.getResources().getColor(R.color.blue_light);
        // Clicking a header moves the pager; index 2 is the third day.
        activity.findViewById(R.id.friday).performClick();
        Ui.waitUntil(() -> true);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Only the selected day's header is dark, and the other two are light.
        assertEquals(List.of(light, light, dark), List.of(headerColor(activity, R.id.wednesday),
                headerColor(activity, R.id.thursday), headerColor(activity, R.id.friday)));
        assertEquals(List.of("09:00-10:00", "Fifty Years of Integer Programming | Plenary", "10:30-12:00",
                "Inventory Control with Lost Sales | Logistics", "Panel: Analytics in Industry | Business Day"),
                Ui.rows(page(activity, 2), 2));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        Ui.waitUntil(() -> true);
        assertEquals(List.of(light, dark, light), List.of(headerColor(activity, R.id.wednesday),
                headerColor(activity, R.id.thursday), headerColor(activity, R.id.friday)));
        // Day 1 lists only its own events, none from the other days.
        assertEquals(List.of("08:30-10:00", "Stochastic Unit Commitment | Energy", "Operating Room Planning | Health Care",
                "10:30-12:00", "Project Scheduling under Resource Limits | Scheduling"), Ui.rows(page(activity, 1), 2));
    }

    @Test
    public void searchFiltersAllDaysAndClosingShowsTheDays() throws Exception {
        ScheduleActivity activity = Robolectric.setupActivity(ScheduleActivity.class);
        SearchView search = Ui.find(activity.getWindow().getDecorView(), SearchView.class);
        ExpandableListView results = (ExpandableListView) activity.findViewById(R.id.search_list);

        // A non-empty query hides the per-day pager behind the search list. Results span all days,
        // and each slot is prefixed with its day name.
        search.setQuery("scheduling", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.per_day).getVisibility());
        // "scheduling" finds one slot on Wednesday and one on Thursday, in day order.
        assertEquals(List.of("Wednesday, 08:30-10:00", "Flow Shop Scheduling with Setup Times | Scheduling",
                "Thursday, 10:30-12:00", "Project Scheduling under Resource Limits | Scheduling"), Ui.rows(results, 2));

        // "history" appears in no shown title or stream, so the search also looks at event text
        // outside the row.
        search.setQuery("history", false);
        assertEquals(List.of("Friday, 09:00-10:00", "Fifty Years of Integer Programming | Plenary"), Ui.rows(results, 1));
        search.setQuery("no such talk", false);
        // A query without any match leaves the result list empty.
        assertEquals(List.of(), Ui.rows(results, 0));

        // SearchView's close button only clears a non-empty query. The query is emptied first so
        // that the click closes the search and brings back the pager.
        search.setQuery("", false);
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.per_day).getVisibility());
    }

    @Test
    public void favouritesAreMarkedInListsAndEventScreenAndListed() throws Exception {
        ScheduleActivity schedule = Robolectric.setupActivity(ScheduleActivity.class);
        ExpandableListView wednesday = page(schedule, 0);
        Ui.rows(wednesday, 2);
        // Group 0, child 1 is the second event of the first Wednesday slot, remote id 102.
        wednesday.getExpandableListAdapter().getChildView(0, 1, false, null, wednesday)
                .findViewById(R.id.favorite).performClick();
        assertTrue(Event.loadFromRemoteId(102).isFavorite());

        // Events are found by the remote ids of the seed, but the screen takes the local id.
        EventActivity event = openEvent(Event.loadFromRemoteId(106).getId());
        event.findViewById(R.id.favorite_button).performClick();
        assertTrue(Event.loadFromRemoteId(106).isFavorite());
        // The button text and the two menu items switch together with the favourite flag.
        assertEquals("Remove from favorite list", ((TextView) event.findViewById(R.id.favorite_button)).getText());
        assertFalse(menu(event).findItem(R.id.menu_item_favorite_add).isVisible());
        shadowOf(event).clickMenuItem(R.id.menu_item_favorite_remove);
        assertFalse(Event.loadFromRemoteId(106).isFavorite());
        assertTrue(menu(event).findItem(R.id.menu_item_favorite_add).isVisible());
        // Adding it back through the menu leaves 106 a favourite, so the favourites list ends up
        // with two events.
        shadowOf(event).clickMenuItem(R.id.menu_item_favorite_add);

        FavoritesActivity favorites = Robolectric.setupActivity(FavoritesActivity.class);
        // A trailing "*" marks favourite rows, and the list uses the same day prefix as search.
        assertEquals(List.of("Wednesday, 08:30-10:00", "Vehicle Routing in City Logistics | Logistics *",
                "Thursday, 10:30-12:00", "Project Scheduling under Resource Limits | Scheduling *"),
                Ui.rows(Ui.find(favorites.findViewById(R.id.container), ExpandableListView.class), 2));
    }

    @Test
    public void selectingAnEventShowsItsDetails() throws Exception {
        ScheduleActivity schedule = Robolectric.setupActivity(ScheduleActivity.class);
        ExpandableListView wednesday = page(schedule, 0);
        Ui.rows(wednesday, 2);
        // getFlatListPosition turns group 0, child 0 into the flat position that a click needs,
        // counting the group header before it.
        int position = wednesday.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        wednesday.performItemClick(null, position, 0);
        Intent intent = nextStarted(schedule);
        // The started intent carries the local id of remote event 101, the first Wednesday talk.
        assertEquals(Event.loadFromRemoteId(101).getId().longValue(), intent.getLongExtra(EventActivity.EVENT_ID, 0));

        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        View view = event.getWindow().getDecorView();
        // The detail fields come from the event and its speaker, session and room. The date pairs
        // the day name with the slot.
        assertEquals(List.of("Flow Shop Scheduling with Setup Times", "Wednesday - 08:30-10:00", "Anna Berger",
                "Scheduling", "HS 1", "A branch and bound method for flow shops with sequence dependent setup times."),
                List.of(Ui.text(view, R.id.title), Ui.text(view, R.id.date), Ui.text(view, R.id.speaker_name),
                        Ui.text(view, R.id.session_name), Ui.text(view, R.id.room_name), Ui.text(view, R.id.description)));

        // ActivityChooserModel holds the intent that ShareActionProvider was given. Its accessors
        // are not public, so reflection reads the intent from the model of the default history
        // file.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, event, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        // The subject joins the title, the speaker and "day, slot, room" with newlines; the text
        // is the description.
        assertEquals("Flow Shop Scheduling with Setup Times\nAnna Berger\nWednesday, 08:30-10:00, HS 1",
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Ui.text(view, R.id.description), share.getStringExtra(Intent.EXTRA_TEXT));

        // The View argument is passed as null, and the method still starts VenuesActivity.
        event.showFloorPlans(null);
        assertEquals(VenuesActivity.class.getName(), nextStarted(event).getComponent().getClassName());
    }

    @Test
    public void eventWithoutSpeakerOrUnknownId() {
        EventActivity panel = openEvent(Event.loadFromRemoteId(109).getId());
        // Event 109 has no speaker, so the field shows "n/a" after the label.
        assertEquals("Speaker: n/a", Ui.text(panel.getWindow().getDecorView(), R.id.speaker_name));
        // Local id 9999 matches no event, so the screen finishes during creation.
        assertTrue(openEvent(9999).isFinishing());
    }
}
