/*
 * ActiveAndroid model for a speaker, unique by email with REPLACE on conflict, and linked to
 * events through EventSpeaker rows.
 */
package at.ac.garlario.or2015.or2015.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Speaker", id = "_id")
public class Speaker extends Model
{
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String email;

    @Column
    private String stream;
    @Column
    private String name;
    @Column
    private String firstname;

    public Speaker()
    {
        super();
    }

    public Speaker(String firstname, String name, String stream, String email)
    {
        super();
        this.firstname = firstname;
        this.stream = stream;
        this.name = name;
        this.email = email;
    }

    public List<Event> events()
    {
        // Joins Event to EventSpeaker on the event id and keeps the rows linked to this speaker's
        // _id. The speaker must be saved first, and an event linked twice appears twice.
        return new Select().from(Event.class)
            .leftJoin(EventSpeaker.class)
            .on(Event.class.getSimpleName() + "._id" + "=" + EventSpeaker.class.getSimpleName() + "." +
                EventSpeaker.FOREIGN_KEY_EVENT)
            .where(EventSpeaker.class.getSimpleName() + "." + EventSpeaker.FOREIGN_KEY_SPEAKER + "= " + this.getId())
            .execute();
    }

    public static List<Speaker> speakers()
    {
        return new Select().from(Speaker.class).execute();
    }

    /**
     * Changes only this object; save() is needed to store the new name.
     */
    public void setFullName(String first, String last)
    {
        firstname = first;
        name = last;
    }

    public String getFullName()
    {
        // Gives "first last"; a missing part prints as "null".
        return firstname + " " + name;
    }

    public String getEmail()
    {
        return email;
    }

    public String getStream()
    {
        return stream;
    }
}
