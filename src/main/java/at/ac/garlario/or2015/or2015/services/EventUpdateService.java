/*
 * Keeps the local schedule in step with a remote CSV file. Each handled intent first seeds an
 * empty Event table from the bundled initial_data.csv asset, then sends a HEAD request and
 * compares the returned ETag with the one stored in default preferences. Only a new ETag leads to
 * a download into a cache file, an import through processFile, and then storage of that ETag.
 * SyncHttpClient runs its handlers on the calling worker thread, so these steps happen one after
 * another. processFile updates slots, events and speakers, then deletes the events and speakers
 * the import did not keep.
 */
package at.ac.garlario.or2015.or2015.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.models.Slot;
import at.ac.garlario.or2015.or2015.models.Speaker;

import au.com.bytecode.opencsv.CSVReader;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class EventUpdateService extends IntentService
{
    private static final String TAG = "EventUpdateService";
    private static final String PREFS_ETAG = "PREFS_ETAG";
    private static final String CSV_URL = "https://csv-host.example/files/schedule_android.csv";
    /**
     * Set in onHandleIntent and reused by downloadFile, which runs only from inside that method's
     * HEAD handler.
     */
    private AsyncHttpClient client;

    public static void startSync(Context context)
    {
        Intent intent = new Intent(context, EventUpdateService.class);
        // IntentService queues each start and handles the starts one at a time on its worker
        // thread, so overlapping syncs run in turn.
        context.startService(intent);
    }

    public EventUpdateService()
    {
        super("EventUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Seeding runs only when no event is stored. An IOException is printed and the network
        // step still runs.
        if (Event.events().size() == 0) {
            try {
                File tempFile = File.createTempFile("OR2015", "csv", getCacheDir());
                copyAsset(getAssets(), "initial_data.csv", tempFile.getAbsolutePath());
                processFile(tempFile);
                tempFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Synchronous implementation in background thread
        client = new SyncHttpClient();
        client.head(CSV_URL, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String etag = null;
                // The header name must match "ETag" exactly; if none matches, etag stays null,
                // which isNewEtag treats as new.
                for (Header h : headers) {
                    if ("ETag".equals(h.getName())) {
                        etag = h.getValue();
                        break;
                    }
                }

                try {
                    if (!isNewEtag(etag)) {
                        Log.i(TAG, "File already loaded - skipping download");
                        return;
                    }

                    downloadFile(etag);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // might be a network error
            }
        });

    }

    private void downloadFile(final String newEtag) throws IOException
    {
        final File tempFile = File.createTempFile("OR2015", "csv", getCacheDir());

        client.get(CSV_URL,
            new FileAsyncHttpResponseHandler(tempFile)
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file)
                {
                    try {
                        processFile(file);
                        // The ETag is stored only after processFile returns without an
                        // IOException, so a failed import is downloaded again on the next run.
                        writeEtag(newEtag);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
                {
                    // might be a network error
                }
            });
        // The synchronous client has run the handler by now, so the file is no longer needed.
        tempFile.delete();
    }


    private void processFile(File file) throws IOException
    {
        // Number of events saved so far; it also marks the 100-event transaction batches.
        int count = 0;

        // First column of CSV refers to the session ID,
        // ignoring the first line (which is the header)
        CSVReader reader = new CSVReader(new FileReader(file), ',', '"', 1);

        // Existing slots are mapped by name and speakers by email, so CSV rows reuse stored
        // records; new records are added to the maps as they are created.
        Map<String, Slot> slots = new HashMap<>();
        for (Slot s : Slot.slots()) {
            slots.put(s.getName(), s);
        }

        Map<String, Speaker> speakers = new HashMap<>();
        List<Speaker> speakerList = Speaker.speakers();
        for (Speaker s : speakerList) {
            speakers.put(s.getEmail(), s);
        }

        // Both sets start with every stored remote id and email and lose each one the import
        // keeps; whatever is left is deleted after the loop.
        Set<String> localEventIDs = new HashSet<>();
        for (Event e : Event.events()) {
            localEventIDs.add(e.getRemoteId());
        }

        Set<String> localSpeakers = new HashSet<>();
        for (Speaker s : speakerList) {
            localSpeakers.add(s.getEmail());
        }


        // Loop through all lines of the CSV file and put them in the DB
        // if necessary deleting old events and speakers in local DB, that are not in the CSV anymore
        String[] strings;
        while ((strings = reader.readNext()) != null) {
            try {
                // A batch opens on a row that starts with count at a multiple of 100 and closes in
                // finally once count is again a multiple of 100. After the 100th, 200th and later
                // saved events it is marked successful first. A row skipped while count is still
                // at that multiple closes the batch unmarked, and the next row opens a new one.
                if (count % 100 == 0) {
                    ActiveAndroid.beginTransaction();
                }

                // Rows need at least 19 fields, which covers every index read below, up to 17.
                if (strings.length < 19) {
                    continue;
                }

                // Fetch basic data from CSV
                String remoteId = strings[0];
                String stream = strings[2];
                String title = strings[5];
                String status = strings[6];
                String slotName = strings[8];
                String roomName = strings[9];
                String description = strings[10];
                String KW1 = strings[11];
                String KW2 = strings[12];
                String KW3 = strings[13];

                // Past this check the id must be numeric: a non-numeric id makes Long.parseLong
                // throw NumberFormatException, which this loop does not catch.
                if (TextUtils.isEmpty(remoteId)) {
                    continue;
                }

                // fetch event if already in DB
                Event old = Event.loadFromRemoteId(Long.parseLong(remoteId));

                // Skip/delete all cancelled events
                if (!TextUtils.isEmpty(status)) {
                    status = status.trim().toLowerCase();
                    // Both spellings count after trimming and lowercasing, so " Cancelled "
                    // matches.
                    if ("canceled".equals(status) || "cancelled".equals(status)) {
                        // delete saved event
                        if (old != null) {
                            old.delete();
                        }

                        continue;
                    }
                }


                // The slot name must hold exactly one comma. The split runs before the
                // normalisation below, which only changes the name used as the key: "Friday,
                // 8:00-9:30" becomes "Friday, 08:00-9:30" and shares a slot with the two-digit
                // form.
                String[] timeParts = slotName.split(",");
                if (timeParts.length != 2) {
                    continue;
                }
                // normalize single-digit hours in the slot name
                slotName = slotName.replace(", 8:", ", 08:");

                String day = timeParts[0].trim();
                Slot timeslot = slots.get(slotName);
                if (timeslot == null) {
                    // Let's create this slot
                    timeslot = new Slot(slotName);
                    timeslot.save();
                    slots.put(slotName, timeslot);
                }


                // Create the event object
                Event event = new Event(remoteId, stream, title, day, timeslot, roomName, description, KW1, KW2, KW3);

                // if existing in DB, add all attributes that are not in the csv
                if (old != null) {
                    // Copied because saving the new object replaces the stored row that has the
                    // same remote id.
                    event.setFavorite(old.isFavorite());
                }

                // Remembering to skip this event upon deletion of old entries
                localEventIDs.remove(remoteId);

                // saving to DB
                event.save();
                count++;

                // speaker part
                if (strings.length >= 17 && !TextUtils.isEmpty(strings[15]) && !TextUtils.isEmpty(strings[16]) &&
                    !TextUtils.isEmpty(strings[17])) {

                    // Reached only when first name, last name and email are all non-empty. A new
                    // speaker takes this event's stream, while a known one keeps its stored stream
                    // and only gets the new name.
                    String fName = strings[15];
                    String lName = strings[16];
                    String email = strings[17];

                    // A created speaker goes into the map, so later rows with the same email
                    // update that object instead of making another; each imported row also adds
                    // one link row below.
                    Speaker speaker = speakers.get(email);
                    if (speaker == null) {
                        // Let's create this speaker
                        speaker = new Speaker(fName, lName, stream, email);
                        speakers.put(email, speaker);
                    } else {
                        speaker.setFullName(fName, lName);
                    }

                    // Avoiding deleting this speaker after purging old data
                    localSpeakers.remove(email);

                    // saving to DB
                    speaker.save();

                    // add speaker to event
                    event.addSpeaker(speaker);
                }

                if (count % 100 == 0) {
                    // To speed up execution, we bulk commit after 100 inserts
                    ActiveAndroid.setTransactionSuccessful();
                }

            } finally {
                if (count % 100 == 0) {
                    ActiveAndroid.endTransaction();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        reader.close();

        // Deleting old data not originating from the csv file anymore
        for (String id : localEventIDs) {
            // Deletes every stored event whose remote id was not saved in this import, so
            // cancelled and skipped rows are removed as well as rows gone from the file.
            new Delete()
                .from(Event.class)
                .where(Event.DB_REMOTE_ID + "=? ", id)
                .execute();
        }
        // Likewise removes speakers whose email no saved row carried together with a first and
        // last name.
        for (String email : localSpeakers) {
            new Delete()
                .from(Speaker.class)
                .where("email=?", email)
                .execute();
        }

        // a batch is still open only if the last one was not completed
        if (count % 100 != 0) {
            // For example, with 250 saved events the batch opened before the 201st is still open
            // here. It also covers the deletions above and commits at this point.
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }

        Log.d(TAG, "Imported " + count + " vs in DB: " + Event.events().size() + " events");
        Log.d(TAG, Speaker.speakers().size() + " speakers");
        Log.d(TAG, Slot.slots().size() + " slots");
    }

    /**
     * A null ETag always counts as new, so a server that sends none is downloaded on every run; a
     * null stored value makes any ETag new.
     */
    private boolean isNewEtag(String etag)
    {
        String storedEtag = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
            .getString(PREFS_ETAG, null);

        return etag == null || !etag.equals(storedEtag);
    }

    private void writeEtag(String etag)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sp.edit().putString(PREFS_ETAG, etag).apply();
    }

    /**
     * Copies an asset to a file path and returns false after printing any exception; the caller
     * ignores the result.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath)
    {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            File fout = new File(toPath);
            fout.createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 1 KB chunks until read returns -1; closing the streams is left to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
