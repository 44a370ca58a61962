package at.ac.garlario.or2015.or2015.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.widget.ImageView;

import at.ac.garlario.or2015.or2015.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the picture of a venue. VENUE_ID is the id of the venue view clicked in VenuesFragment.
 */
public class VenueActivity extends AppCompatActivity {

    public static final String VENUE_ID = "VENUE_ID";
    static final SparseIntArray mIDToImageMap = new SparseIntArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIDToImageMap.put(R.id.main_building, R.drawable.venue_main_building);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
