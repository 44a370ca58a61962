/*
 * Robolectric tests of the venue, More, social program and text screens. Each test clicks views by
 * id and checks the intent the activity starts next. Where the destination matters, the test
 * builds the target activity from that intent. PDF links are checked byte for byte against the
 * assets by assertPdf, and text pages by the URL their WebView loaded last. The @Before step
 * empties FileProvider's static root cache so that each test resolves its own application's cache
 * folder.
 */
package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.ac.garlario.or2015.or2015.activities.MoreActivity;
import at.ac.garlario.or2015.or2015.activities.SocialProgramActivity;
import at.ac.garlario.or2015.or2015.activities.TextActivity;
import at.ac.garlario.or2015.or2015.activities.VenueActivity;
import at.ac.garlario.or2015.or2015.activities.VenuesActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 to 12. */
@RunWith(RobolectricTestRunner.class)
public class VenuesAndMoreTest {

    private static Intent click(Activity activity, int id) {
        // performClick runs the click listener on this thread before returning.
        activity.findViewById(id).performClick();
        // This pops the oldest started intent not yet taken. If the click started nothing it is
        // null, and the caller's next getAction or getIntExtra throws.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** FileProvider keeps the cache folder of the first test it served; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field reached by reflection. If FileProvider has no field of
        // that name, getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The intent opens, through the app's FileProvider, a copy of the PDF asset in a viewer. */
    private static void assertPdf(Activity activity, Intent intent, String asset) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("at.ac.garlario.or2015.or2015.files", intent.getData().getAuthority());
        // The URI's last segment is taken as a file name directly inside cacheDir/pdf. The check
        // therefore holds only if the app copies the asset there under that name.
        File copy = new File(new File(activity.getCacheDir(), "pdf"), intent.getData().getLastPathSegment());
        try (InputStream original = activity.getAssets().open(asset)) {
            // Comparing the whole byte arrays also catches a truncated or stale copy, not only a
            // missing file.
            assertArrayEquals(original.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    private static TextActivity openText(int id) {
        // TextActivity is built with only the page id extra, the same extra that the More and
        // social program buttons send.
        return Robolectric.buildActivity(TextActivity.class, new Intent().putExtra(TextActivity.PARAM_FILENAME_ID, id))
                .setup().get();
    }

    @Test
    public void venuesOpenPlansPictureAndInformation() throws Exception {
        VenuesActivity venues = Robolectric.setupActivity(VenuesActivity.class);
        // Each click's intent is taken by click before the next click, so the plans are checked
        // one at a time in button order.
        assertPdf(venues, click(venues, R.id.room_overview), "Location Plan Main Building.pdf");
        int[] floors = {R.id.groundfloor, R.id.raised_groundfloor, R.id.firstfloor, R.id.secondfloor};
        String[] plans = {"TP", "HP", "1", "2"};
        for (int i = 0; i < floors.length; i++) {
            // floors and plans are parallel arrays: for example, i = 1 checks that
            // raised_groundfloor opens venues/Floor Plan_HP.pdf.
            assertPdf(venues, click(venues, floors[i]), "venues/Floor Plan_" + plans[i] + ".pdf");
        }

        Intent venue = click(venues, R.id.main_building);
        // The venue id carried is the clicked view's own id.
        assertEquals(R.id.main_building, venue.getIntExtra(VenueActivity.VENUE_ID, 0));
        assertFalse(Robolectric.buildActivity(VenueActivity.class, venue).setup().get().isFinishing());
        // groundfloor is a view id that VenueActivity does not accept as a venue, so it finishes
        // itself during setup, while main_building keeps it open.
        assertTrue(Robolectric.buildActivity(VenueActivity.class, new Intent().putExtra(VenueActivity.VENUE_ID, R.id.groundfloor))
                .setup().get().isFinishing());

        Intent information = click(venues, R.id.general_information);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, information).setup().get();
        assertEquals("General information", text.getTitle());
        // The general information button leads to a TextActivity titled General information that
        // loads texts/general_information.html from the assets.
        assertEquals("file:///android_asset/texts/general_information.html",
                shadowOf((WebView) text.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void moreAndSocialProgramOpenTheirPages() throws Exception {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        int[] pages = {R.id.general_information, R.id.about, R.id.scientific_program, R.id.emerging_scholar_program,
                R.id.business_day, R.id.workshops, R.id.exhibitors_and_sponsors};
        for (int page : pages) {
            // Each More button passes its own view id as PARAM_FILENAME_ID. Restaurants and lunch
            // is the exception: it opens a PDF instead.
            assertEquals(page, click(more, page).getIntExtra(TextActivity.PARAM_FILENAME_ID, 0));
        }
        assertPdf(more, click(more, R.id.restaurants_and_lunch), "texts/Venue_Restaurants_und_Cafes.pdf");

        // The social program button's intent is built into SocialProgramActivity, whose four
        // buttons pass their ids the same way.
        SocialProgramActivity social = Robolectric.buildActivity(SocialProgramActivity.class,
                click(more, R.id.social_program)).setup().get();
        int[] socialPages = {R.id.guided_tour, R.id.welcome_reception, R.id.reception, R.id.conference_diner};
        for (int page : socialPages) {
            assertEquals(page, click(social, page).getIntExtra(TextActivity.PARAM_FILENAME_ID, 0));
        }

        // Every mapped page is an asset that the page's WebView loads.
        for (int page : new int[] {R.id.about, R.id.guided_tour}) {
            // Only about and guided_tour are opened here. A null URL would make replace throw.
            String url = shadowOf((WebView) openText(page).findViewById(R.id.web_view)).getLastLoadedUrl();
            // Stripping the asset URL prefix leaves the asset path. open throws IOException when
            // no such asset exists, which fails the test.
            more.getAssets().open(url.replace("file:///android_asset/", "")).close();
        }
    }

    @Test
    public void textPageLinksAndUnmappedPage() throws Exception {
        TextActivity text = openText(R.id.general_information);
        WebView web = (WebView) text.findViewById(R.id.web_view);
        // The test gets the client from the shadow and calls shouldOverrideUrlLoading itself, in
        // place of a real page navigation.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The app takes this file URL itself, returning true, and starts VenuesActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///conference-venue/floor-plans/"));
        assertEquals(VenuesActivity.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());
        // The return values of this call and the next go unchecked; only the intents they start
        // are checked. An asset PDF link gives the same FileProvider view intent as a button does.
        client.shouldOverrideUrlLoading(web, "file:///android_asset/texts/Venue_Restaurants_und_Cafes.pdf");
        assertPdf(text, shadowOf(text).getNextStartedActivity(), "texts/Venue_Restaurants_und_Cafes.pdf");
        // An https link is handed on as a plain ACTION_VIEW intent with the same URL.
        client.shouldOverrideUrlLoading(web, "https://www.example.org/program");
        Intent browser = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/program", browser.getDataString());

        // R.id.container is not a page id, so TextActivity finishes itself during setup.
        assertTrue(openText(R.id.container).isFinishing());
    }
}
