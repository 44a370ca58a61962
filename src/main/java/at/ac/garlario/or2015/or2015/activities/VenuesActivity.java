/*
 * Venue screen that hosts VenuesFragment and provides click handlers for its views. Floor buttons
 * open bundled PDFs through AssetHelper.showPDF. Other venue views open VenueActivity, and the
 * general information entry opens TextActivity with a fixed page and title.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.fragments.VenuesFragment;
import at.ac.garlario.or2015.or2015.helper.AssetHelper;

public class VenuesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, VenuesFragment.newInstance())
                    .commit();
        }
    }

    public void openRoomOverview(View view) {
        // This PDF sits at the assets root, unlike the floor plans, which are prefixed with
        // "venues/".
        String filename = "Location Plan Main Building.pdf";
        AssetHelper.showPDF(this, filename);
    }

    public void openVenueImage(View view) {
        int id = view.getId();

        String filename = null;
        // Only the four floor ids set a filename. Any other clicked id is treated as a venue and
        // opens VenueActivity with that id as "VENUE_ID", leaving filename null so no PDF opens.
        switch (id) {
            case R.id.groundfloor:
                filename = "Floor Plan_TP.pdf";
                break;
            case R.id.raised_groundfloor:
                filename = "Floor Plan_HP.pdf";
                break;
            case R.id.firstfloor:
                filename = "Floor Plan_1.pdf";
                break;
            case R.id.secondfloor:
                filename = "Floor Plan_2.pdf";
                break;
            default:
                Intent intent = new Intent(this, VenueActivity.class);
                intent.putExtra("VENUE_ID", id);

                startActivity(intent);
        }

        if (filename != null) {
            AssetHelper.showPDF(this, "venues/" + filename);
        }

    }

    public void openGeneralInformation(View view) {
        Intent intent = new Intent(this, TextActivity.class);
        intent.putExtra(TextActivity.PARAM_FILENAME_ID, R.id.general_information);
        // Passing the title id makes TextActivity replace its default title; the filename id maps
        // to general_information.html.
        intent.putExtra(TextActivity.PARAM_TITLE_ID, R.string.general_information);

        startActivity(intent);
    }

    @Override
    protected int getNavigationPosition() {
        // Navigation index 4 for this screen.
        return 4;
    }
}
