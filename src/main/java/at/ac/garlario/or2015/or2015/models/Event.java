/*
 * ActiveAndroid model for one schedule entry in table Event, keyed for imports by its remote id
 * and tied to one Slot. The constructor copies the text fields and derives a numeric start time
 * from the slot name through setDate. Speakers are linked through EventSpeaker rows: addSpeaker
 * writes a link and speakers() reads the links back with a join, so both need the event to be
 * saved first.
 */
package at.ac.garlario.or2015.or2015.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

@Table(name = "Event", id = "_id")
public class Event extends Model
{
    public static final String DB_REMOTE_ID = "DB_REMOTE_ID";
    public final static String FOREIGN_KEY_SLOT = "FOREIGN_KEY_SLOT";
    public final static String DB_DAY = "DB_DAY";

    /**
     * Unique with REPLACE: saving a new Event whose remote id is already stored replaces that row,
     * so any field the caller does not set, such as favorite, is lost unless it is copied over.
     */
    @Column(name = DB_REMOTE_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String remote_id;
    @Column(index = true)
    private String title;
    @Column
    private String stream;
    @Column
    private String description;
    @Column
    private long date;
    @Column
    private String roomName;
    @Column
    private String kw1;
    @Column
    private String kw2;
    @Column
    private String kw3;

    /**
     * Declared to cascade, so deleting the referenced Slot row deletes its events.
     */
    @Column(name = FOREIGN_KEY_SLOT, index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    private Slot slot;

    @Column(name = DB_DAY, index = true)
    private String day;

    @Column(name = "favorite")
    private boolean favorite;

    public Event()
    {
        super();
    }

    /**
     * Expects "Day, start-end". The day name maps to 23, 24 or 25 September 2015, and the text
     * before '-' is the start time. For example, "Thursday, 09:00-10:30" sets day 24 and parses
     * "24.09.2015" followed by the text between the comma and '-', in the default time zone. A
     * name without exactly one comma, another day name or a parse failure leaves date as it was.
     */
    public void setDate(String timeslotString)
    {
        String[] timeParts = timeslotString.split(",");
        if (timeParts.length != 2) {
            return;
        }

        String dayString = timeParts[0];
        int day = 0;
        if ("Wednesday".equals(dayString)) {
            day = 23;
        } else if ("Thursday".equals(dayString)) {
            day = 24;
        } else if ("Friday".equals(dayString)) {
            day = 25;
        }

        if (day != 0) {
            String beginDate = timeParts[1].split("-")[0];
            SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy kk:mm");
            try {
                String dateString = day + ".09.2015 " + beginDate;
                date = sf.parse(dateString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * timeslot must be non-null, since its name is read for setDate.
     */
    public Event(String remote_id, String stream, String title, String day, Slot timeslot, String roomName,
        String description, String kw1, String kw2, String kw3)
    {
        super();
        this.remote_id = remote_id;
        this.stream = stream;
        this.title = title;
        this.day = day;
        slot = timeslot;
        this.roomName = roomName;
        this.description = description;
        this.kw1 = kw1;
        this.kw2 = kw2;
        this.kw3 = kw3;

        setDate(timeslot.getName());
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return stream;
    }

    public String getText()
    {
        return description;
    }

    /**
     * The time is the slot name after its comma. Example: day "Thursday" with slot "Thursday,
     * 09:00-10:30" gives "Thursday - 09:00-10:30".
     */
    public String getDate()
    {
        return day + " - " + slot.getDisplayName();
    }

    /**
     * Saves one new link row and returns what its save gives. Calling it twice for the same
     * speaker stores two links.
     */
    public long addSpeaker(Speaker s)
    {
        EventSpeaker ev = new EventSpeaker(this, s);
        return ev.save();
    }

    /**
     * Returns the first event whose remote id matches, or null when none does.
     */
    public static Event loadFromRemoteId(long id)
    {
        return new Select().from(Event.class)
            .where(DB_REMOTE_ID + " = ?", id).executeSingle();
    }

    /**
     * Joins Speaker to EventSpeaker on the speaker id and keeps the rows linked to this event's
     * _id, so a speaker linked twice is returned twice.
     */
    public List<Speaker> speakers()
    {
        return new Select()
            .from(Speaker.class)
            .leftJoin(EventSpeaker.class).on(Speaker.class.getSimpleName() + "._id=" +
                EventSpeaker.class.getSimpleName() + "." + EventSpeaker.FOREIGN_KEY_SPEAKER)
            .where(EventSpeaker.class.getSimpleName() + "." + EventSpeaker.FOREIGN_KEY_EVENT + "= " + this.getId())
            .execute();
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    public void setFavorite(boolean favorite)
    {
        this.favorite = favorite;
    }

    public static List<Event> events()
    {
        return new Select().from(Event.class).execute();
    }

    public String getRoomName()
    {
        return roomName;
    }

    public String getSlotName()
    {
        return slot.getName();
    }

    public String getRemoteId()
    {
        return remote_id;
    }
}
