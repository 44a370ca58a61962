/*
 * Gives every screen that extends it the same frame: the context is wrapped for Calligraphy before
 * anything is attached, the action bar shows an up arrow, and the up arrow closes the screen.
 * startActivity and finish themselves are overridden, so every start and every close plays a fixed
 * pair of animations. This holds whether the call comes from a subclass, the drawer or a click
 * handler.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import at.ac.garlario.or2015.or2015.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * What TextActivity and the other screens share: Calligraphy's fonts, the up button closing the
 * screen, and the transitions of opening and closing screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        // overridePendingTransition has to follow super.finish() directly, so that this pair
        // applies to the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }
}
