/*
 * ActiveAndroid model for a schedule time slot, identified by its name text, such as "Friday,
 * 08:00-09:30". Events point to it through Event's FOREIGN_KEY_SLOT column.
 */
package at.ac.garlario.or2015.or2015.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Slot", id = "_id")
public class Slot extends Model
{
    /**
     * Saving a new Slot with a name that is already stored replaces that row.
     */
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    private String name;

    public Slot()
    {
        super();
    }

    public Slot(String name)
    {
        super();
        this.name = name;
    }

    public List<Event> events()
    {
        // Returns the events whose slot column holds this slot's id, so the slot must be saved
        // first.
        return getMany(Event.class, Event.FOREIGN_KEY_SLOT);
    }

    public static List<Slot> slots()
    {
        return new Select().from(Slot.class).execute();
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the trimmed text after the first comma, e.g. "Friday, 08:00-09:30" gives
     * "08:00-09:30". A name without a comma is returned whole.
     */
    public String getDisplayName()
    {
        return name.substring(name.indexOf(',') + 1).trim();
    }
}
