/*
 * Caches an event row's favorite checkbox and two text views, looking them up once from the row
 * view. update then fills them and wires the checkbox so that a tap reloads the event by id and
 * saves the new favorite state.
 */
package at.ac.garlario.or2015.or2015.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.models.Event;

public class EventHolder
{
    CheckBox favoriteView;
    TextView titleView;
    TextView subtitleView;

    public EventHolder(View parentView)
    {
        favoriteView = (CheckBox) parentView.findViewById(R.id.favorite);
        titleView = (TextView) parentView.findViewById(R.id.title);
        subtitleView = (TextView) parentView.findViewById(R.id.subtitle);
    }

    public void update(final long id, boolean isFavorite, String title, String subtitle)
    {
        favoriteView.setChecked(isFavorite);
        // A new listener replaces the old one on every update, so a reused row always writes to
        // the event it was last bound to.
        favoriteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Event event = Event.load(Event.class, id);
                if (event != null) {
                    event.setFavorite(((CheckBox) v).isChecked());
                    event.save();
                }
            }
        });
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
