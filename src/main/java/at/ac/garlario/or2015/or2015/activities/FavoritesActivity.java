/*
 * Reuses the schedule frame: the content is the favourites list, and the drawer marks the third
 * entry, position 2.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.support.v4.app.Fragment;

import at.ac.garlario.or2015.or2015.fragments.FavoritesFragment;

public class FavoritesActivity extends ScheduleActivity {

    @Override
    protected Fragment newFragment() {
        return FavoritesFragment.newInstance();
    }

    @Override
    protected int getNavigationPosition() {
        return 2;
    }
}
