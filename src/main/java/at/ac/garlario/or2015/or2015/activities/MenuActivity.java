/*
 * Builds the drawer shell for the main sections. onCreate inflates the shared layout, ties a
 * drawer toggle to the action bar, and fills the navigation list, and a click on that list looks
 * up SECTIONS by its position. The order of R.array.navigation and the order of SECTIONS must stay
 * in step, because the clicked position indexes SECTIONS directly.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import at.ac.garlario.or2015.or2015.R;

/**
 * A top-level screen: its content goes into R.id.container, and the navigation drawer lists the
 * six sections, in the order of R.array.navigation, with this screen's position marked.
 */
public abstract class MenuActivity extends BaseActivity {

    /**
     * Indexed by drawer position: a click on position 3 starts SpeakersActivity. A new section
     * needs an entry here at the same index it has in R.array.navigation.
     */
    private static final Class<?>[] SECTIONS = {MainActivity.class, ScheduleActivity.class,
            FavoritesActivity.class, SpeakersActivity.class, VenuesActivity.class, MoreActivity.class};

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_navigation, R.string.close_navigation);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        ListView navigation = (ListView) findViewById(R.id.navigation);
        navigation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.navigation)));
        // The activated list layout keeps the checked row highlighted. Each subclass returns its
        // own index; VenuesActivity, for example, marks 4.
        navigation.setItemChecked(getNavigationPosition(), true);
        navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                // The current section stays as it is.
                if (position != getNavigationPosition()) {
                    startActivity(new Intent(MenuActivity.this, SECTIONS[position]));
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate lets the toggle read the drawer's restored open or closed
        // state.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle takes the home button it returns true and super is skipped, so
        // BaseActivity does not finish the screen.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * This screen's index in the navigation.
     */
    protected abstract int getNavigationPosition();
}
