/*
 * Maps a clicked venue view id to a drawable and shows it full screen in a plain ImageView,
 * without any layout file.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.widget.ImageView;

import at.ac.garlario.or2015.or2015.R;

/**
 * Shows the picture of a venue. VENUE_ID is the id of the venue view clicked in VenuesFragment.
 */
public class VenueActivity extends BaseActivity {

    public static final String VENUE_ID = "VENUE_ID";
    static final SparseIntArray mIDToImageMap = new SparseIntArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map is static and filled on every creation, so repeated creations overwrite the same
        // key.
        mIDToImageMap.put(R.id.main_building, R.drawable.venue_main_building);

        // SparseIntArray.get returns 0 for an unknown key. Any id outside the map, including the 0
        // of a missing extra, therefore yields 0.
        int image = mIDToImageMap.get(getIntent().getIntExtra(VENUE_ID, 0));
        // An id without a venue closes the screen before any content view is set.
        if (image == 0) {
            finish();
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(image);
            setContentView(imageView);
        }
    }
}
