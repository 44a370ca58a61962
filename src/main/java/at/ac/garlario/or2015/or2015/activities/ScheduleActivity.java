/*
 * Adds the list from newFragment to the drawer container once, and turns a selected event id into
 * an EventActivity start. Subclasses change only the fragment and the drawer position; they
 * inherit how events are opened.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.fragments.EventListFragment;
import at.ac.garlario.or2015.or2015.interfaces.OnEventSelectedListener;

/**
 * Hosts the schedule by day; subclasses host another list and open selected events the same way.
 */
public class ScheduleActivity extends MenuActivity implements OnEventSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state already holds the fragment, so adding it again would stack a second
        // copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, newFragment())
                    .commit();
        }
    }

    protected Fragment newFragment() {
        return EventListFragment.newInstance();
    }

    @Override
    protected int getNavigationPosition() {
        return 1;
    }

    @Override
    public void OnEventSelected(long id) {
        Intent intent = new Intent(this, EventActivity.class);
        // The value passed is the local id, which EventActivity looks up.
        intent.putExtra(EventActivity.EVENT_ID, id);

        startActivity(intent);
    }
}
