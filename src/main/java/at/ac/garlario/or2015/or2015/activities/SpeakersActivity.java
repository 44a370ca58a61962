/*
 * Hosts the speaker list in the schedule frame at drawer position 3. A selected speaker is turned
 * into an event opening through the inherited OnEventSelected.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.support.v4.app.Fragment;

import at.ac.garlario.or2015.or2015.fragments.SpeakerListFragment;
import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.models.Speaker;

import java.util.List;

public class SpeakersActivity extends ScheduleActivity implements SpeakerListFragment.OnSpeakerSelectedListener {

    @Override
    protected Fragment newFragment() {
        return SpeakerListFragment.newInstance();
    }

    @Override
    protected int getNavigationPosition() {
        return 3;
    }

    /**
     * Opens the speaker's first event; a speaker without events opens nothing.
     */
    @Override
    public void onSpeakerSelected(long id) {
        Speaker speaker = Speaker.load(Speaker.class, id);
        if (speaker != null) {
            List<Event> events = speaker.events();
            if (events.size() > 0) {
                // Only the first of a speaker's events can be reached from this list. The intent
                // is built by ScheduleActivity, so it carries that event's local id.
                OnEventSelected(events.get(0).getId());
            }
        }
    }
}
