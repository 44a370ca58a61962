/*
 * ActiveAndroid model for a news item, unique by remote id with REPLACE on conflict. The
 * constructor parses the timestamp text through setDateFromString, and news() returns all items
 * newest first. The getters derive the day, the month and a formatted date from that timestamp.
 */
package at.ac.garlario.or2015.or2015.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Table(name = "News", id = "_id")
public class News extends Model
{
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String remote_id;
    @Column(index = true)
    private Date timestamp;
    @Column
    private String text;
    @Column
    private String title;

    /**
     * On a ParseException the timestamp becomes the current time, so the item sorts as the newest.
     */
    public void setDateFromString(String date)
    {
        try {
            SimpleDateFormat sf = getDateFormat();
            this.timestamp = sf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            this.timestamp = new Date();
        }
    }

    public static SimpleDateFormat getDateFormat()
    {
        // Parse given date, example of input: 2015-09-19 22:54:48
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        // Lenient parsing rolls out-of-range fields over, so "2015-09-31 10:00:00" becomes 1
        // October 2015 10:00.
        sf.setLenient(true);
        return sf;
    }

    public News()
    {
        super();
    }

    public News(String id, String title, String timestamp, String text)
    {
        super();
        this.remote_id = id;

        this.title = title;
        setDateFromString(timestamp);
        this.text = text;
    }

    public static List<News> news()
    {
        return new Select().from(News.class).orderBy("timestamp DESC").execute();
    }

    /**
     * With no timestamp the calendar keeps the current time.
     */
    private Calendar getCalendar()
    {
        Calendar cal = Calendar.getInstance();
        if (timestamp != null) {
            cal.setTime(timestamp);
        }
        return cal;
    }

    public int getDay()
    {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public String getMonthString()
    {
        // Short month name in US English, such as "Sep", whatever the device locale.
        return getCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return text;
    }

    public String getText()
    {
        return text;
    }

    public String getDate()
    {
        // Short date and time in the device's default locale.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(timestamp);
    }
}
