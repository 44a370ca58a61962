/*
 * Link row for the many-to-many relation between events and speakers. Event.speakers and
 * Speaker.events join through its two foreign-key columns, which the constants name, and deleting
 * either referenced row is declared to cascade to the link.
 */
package at.ac.garlario.or2015.or2015.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "EventSpeaker", id = "_id")
public class EventSpeaker extends Model
{

    public static final String FOREIGN_KEY_SPEAKER = "FOREIGN_KEY_SPEAKER";

    public static final String FOREIGN_KEY_EVENT = "FOREIGN_KEY_EVENT";
    @Column(name = FOREIGN_KEY_EVENT, onDelete = Column.ForeignKeyAction.CASCADE)
    private Event event;

    @Column(name = FOREIGN_KEY_SPEAKER, onDelete = Column.ForeignKeyAction.CASCADE)
    private Speaker speaker;

    public EventSpeaker()
    {
        super();
    }

    public EventSpeaker(Event event, Speaker speaker)
    {
        super();
        this.event = event;
        this.speaker = speaker;
    }
}
