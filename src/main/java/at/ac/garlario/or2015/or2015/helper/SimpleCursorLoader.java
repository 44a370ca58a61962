/*
 * Keeps one cursor alive across loader starts and stops. deliverResult swaps in a new cursor and
 * closes the previous one after delivery. onStartLoading redelivers the kept cursor and reloads
 * when content changed, and reset closes everything.
 */
package at.ac.garlario.or2015.or2015.helper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader for a cursor that subclasses query themselves in loadInBackground(). It keeps the last
 * cursor, hands it to a restarted loader again, and closes cursors that are replaced or reset.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mCursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor loadInBackground();

    @Override
    public void deliverResult(Cursor cursor) {
        // After a reset no consumer will take the cursor, so it is closed here instead of being
        // kept.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        // A stopped loader still keeps the cursor and hands it over on the next start.
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, so a list never holds a
        // closed cursor. The identity check keeps a redelivered cursor open.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
