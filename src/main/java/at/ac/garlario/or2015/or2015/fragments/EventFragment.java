/*
 * Shows one event's details, looked up by the database id passed in through the fragment
 * arguments. If no event has that id, it closes the host activity instead of filling the layout.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.models.Speaker;

import java.util.List;

public class EventFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the event id and onCreateView reads it back.
     */
    private final static String PARAM_EVENT_ID = "PARAM_EVENT_ID";

    /**
     * The id goes into the arguments bundle rather than a field, because the framework keeps
     * arguments when it recreates the fragment.
     */
    public static EventFragment newInstance(long event_id) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_EVENT_ID, event_id);
        fragment.setArguments(args);
        return fragment;
    }

    public EventFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);
        // A missing argument falls back to id 0.
        long event_id = getArguments().getLong(PARAM_EVENT_ID, 0 );
        Event displayEvent = Event.load(Event.class, event_id);

        // When nothing is found, the host activity finishes, but the still-empty inflated view is
        // returned all the same.
        if( displayEvent == null )
        {
            getActivity().finish();
        }
        else
        {
            // Shown when the event has no speakers; otherwise only the first speaker's full name
            // is used, even if there are several.
            String speakerName = "Speaker: n/a";
            List<Speaker> speakers =  displayEvent.speakers();
            if( speakers.size() > 0 ) {
                Speaker speaker = displayEvent.speakers().get(0);
                speakerName = speaker.getFullName();
            }

            ((TextView)rootView.findViewById(R.id.title)).setText(displayEvent.getTitle());
            ((TextView)rootView.findViewById(R.id.date)).setText(displayEvent.getDate());
            ((TextView)rootView.findViewById(R.id.speaker_name)).setText(speakerName);
            ((TextView)rootView.findViewById(R.id.session_name)).setText(displayEvent.getSubtitle());
            ((TextView)rootView.findViewById(R.id.room_name)).setText(displayEvent.getRoomName());
            ((TextView)rootView.findViewById(R.id.description)).setText(displayEvent.getText());
        }

        return rootView;
    }


}
