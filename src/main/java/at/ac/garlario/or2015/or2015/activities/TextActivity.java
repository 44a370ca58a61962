/*
 * Displays a bundled HTML page from assets/texts in a WebView. The page is chosen by a resource id
 * passed in the intent and mapped to a filename through a static table, with an optional title
 * resource. Every link click is intercepted: a fixed floor-plans URL opens VenuesActivity, PDF
 * links inside the texts asset folder open through AssetHelper.showPDF, and anything else goes to
 * an external ACTION_VIEW handler.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.helper.AssetHelper;

import org.apache.commons.lang.StringUtils;

public class TextActivity extends BaseActivity {

    private static final String TAG = "TextActivity";
    public static final String PARAM_FILENAME_ID = "PARAM_FILENAME_ID";
    public static final String PARAM_TITLE_ID = "PARAM_TITLE_ID";
    /**
     * Static and shared by all instances. It is filled in onCreate before the lookup, and repeated
     * puts simply replace the same keys.
     */
    static final SparseArray<String> mIDToFilenameMap = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIDToFilenameMap.put(R.id.general_information, "general_information.html");
        mIDToFilenameMap.put(R.id.about, "About OR2015.html");
        mIDToFilenameMap.put(R.id.scientific_program, "Scientific Program.html");
        mIDToFilenameMap.put(R.id.emerging_scholar_program, "Emerging Scholar Program.html");
        mIDToFilenameMap.put(R.id.business_day, "Business Day.html");
        mIDToFilenameMap.put(R.id.workshops, "Workshops.html");
        mIDToFilenameMap.put(R.id.exhibitors_and_sponsors, "Exhibitors & Sponsors.html");
        mIDToFilenameMap.put(R.id.guided_tour, "Exhibition Der Wiener Kreis.html");
        mIDToFilenameMap.put(R.id.welcome_reception, "Welcome Reception.html");
        mIDToFilenameMap.put(R.id.reception, "Reception at the Mayor's Office.html");
        mIDToFilenameMap.put(R.id.conference_diner, "Conference Dinner.html");

        // getInt returns 0 for a missing extra; 0 has no mapping, so the lookup yields null and
        // the screen finishes.
        int fileNameId = getIntent().getExtras().getInt(PARAM_FILENAME_ID);
        String fileName = mIDToFilenameMap.get(fileNameId);
        int titleId = getIntent().getExtras().getInt(PARAM_TITLE_ID);

        // StringUtils.isEmpty is true for both null and "", so an unmapped id ends the activity
        // before any layout is set.
        if (StringUtils.isEmpty(fileName)) {
            finish();
        } else {
            setContentView(R.layout.activity_text);
            // A title id of 0 means no title was passed, and the default title is kept.
            if (titleId != 0) {
                setTitle(titleId);
            }
            WebView webView = (WebView) findViewById(R.id.web_view);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if ("file:///conference-venue/floor-plans/".equals(url)) {
                        startActivity(new Intent(TextActivity.this, VenuesActivity.class));
                    } else if(url.startsWith("file:///android_asset/texts/") && url.endsWith("pdf")){
                        String filename = url.replace("file:///android_asset/", "");
                        AssetHelper.showPDF(TextActivity.this, filename);
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                    // Returning true for every URL means the WebView never navigates itself, so
                    // the text page stays displayed.
                    return true;
                }
            });

            webView.loadUrl("file:///android_asset/texts/" + fileName);
        }
    }
}
