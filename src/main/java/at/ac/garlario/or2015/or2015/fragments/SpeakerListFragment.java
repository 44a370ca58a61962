/*
 * Lists speakers from the local database in a fast-scrolling list, filtered by a search box in the
 * action bar and sorted by last name. The adapter doubles as the loader callbacks: its constructor
 * starts loader 0, every change to the search text restarts it with a new filter, and each
 * finished cursor is swapped in and used to rebuild an alphabet index for the fast-scroll
 * sections. Tapping a row passes the speaker's row id to the host activity, which must implement
 * OnSpeakerSelectedListener.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.models.Speaker;

import com.activeandroid.content.ContentProvider;

public class SpeakerListFragment extends ListFragment {
    private OnSpeakerSelectedListener mListener;

    public static Fragment newInstance() {
        SpeakerListFragment fragment = new SpeakerListFragment();

        return fragment;
    }

    public SpeakerListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and no search box appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creating the adapter starts the speaker loader; getListView needs the view from
        // onCreateView, which is in place by this point.
        setListAdapter(
                new SpeakerListAdapter(getActivity()));

        getListView().setFastScrollEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnSpeakerSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host, so a missing interface fails at attach time
            // rather than on the first tap.
            throw new ClassCastException(activity.toString() + " must implement OnSpeakerSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        SearchView search = (SearchView)menu.findItem(R.id.action_search).getActionView();
        // Filtering runs on each keystroke as well as on submit; returning true marks the event as
        // handled, so the SearchView takes no default action.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                updateSearchTerm(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                updateSearchTerm(query);
                return true;
            }
        });
    }

    private void updateSearchTerm(String query) {
        SpeakerListAdapter adapter = (SpeakerListAdapter)getListAdapter();
        // Guards against a search event arriving before an adapter has been set.
        if(adapter != null){
            adapter.updateSearchTerm(query);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {
            // For a CursorAdapter, id is the value of the row's _id column.
            mListener.onSpeakerSelected(id);
        }
    }

    /**
     * Holds the search term and the current alphabet index; the index is rebuilt on every load, so
     * section lookups match the cursor being shown.
     */
    public class SpeakerListAdapter extends CursorAdapter implements SectionIndexer, LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * An empty term turns the pattern into "%%", which matches every row whose first name or
         * name is not null.
         */
        String mSearchTerm = "";
        AlphabetIndexer mAlphabetIndexer;

        public SpeakerListAdapter(Context context) {
            super(context, null, false);
            // Loader id 0 is shared with updateSearchTerm; initLoader reuses an existing loader
            // with that id instead of starting a new query.
            getLoaderManager().initLoader(0, null, this);
        }

        public void updateSearchTerm(String searchTerm) {
            mSearchTerm = searchTerm;
            // restartLoader discards the old loader, so onCreateLoader runs again and reads the
            // new mSearchTerm.
            getLoaderManager().restartLoader(0, null, this);
        }


        @Override
        public int getPositionForSection(int sectionIndex) {
            // Before the first load there is no index, so every section maps to position 0 and no
            // sections are reported.
            return mAlphabetIndexer != null ? mAlphabetIndexer.getPositionForSection(sectionIndex) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // A position past the end of the current cursor maps to section 0 instead of reaching
            // the indexer.
            return mAlphabetIndexer != null && (position < getCount()) ?
                    mAlphabetIndexer.getSectionForPosition(position) : 0;
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer != null ? mAlphabetIndexer.getSections() : new String[0];
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            SpeakerHolder holder = (SpeakerHolder) view.getTag();
            // Columns are looked up by name on every bind; the shown name is the first name, a
            // space, then the name column.
            String firstname = cursor.getString(cursor.getColumnIndex("firstname"));
            String lastname = cursor.getString(cursor.getColumnIndex("name"));
            String name = firstname + " " + lastname;
            String sessionName = cursor.getString(cursor.getColumnIndex("stream"));

            holder.update(name, sessionName);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.row_speaker, parent, false);
            SpeakerHolder holder = new SpeakerHolder(row);
            row.setTag(holder);

            return row;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // This is a substring match on either name column, e.g. the term "an" gives "%an%",
            // which matches "Jan" as a first name or "Brandt" as a last name.
            String query = "%" + mSearchTerm + "%";
            String selection = "firstname LIKE ? OR name LIKE ?";
            String[] selectionArgs = { query, query };

            return new CursorLoader(
                    getActivity(),
                    ContentProvider.createUri(Speaker.class, null),
                    null,
                    selection,
                    selectionArgs,
                    "name COLLATE LOCALIZED ASC"
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The adapter is fetched from the list rather than taken as this, so a load that lands
            // after the adapter was removed does nothing.
            SpeakerListAdapter adapter = (SpeakerListAdapter) getListAdapter();
            if (adapter != null) {
                // The new cursor is shown first, then the indexer is rebuilt on it; the leading
                // space in the alphabet forms the first section, ahead of A to Z.
                adapter.swapCursor(cursor);
                // The indexer needs the letters in sorted order
                mAlphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("name"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                mAlphabetIndexer.setCursor(cursor);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            SpeakerListAdapter adapter = (SpeakerListAdapter) getListAdapter();
            if (adapter != null) {
                // Drops the cursor when the loader's data is about to be released, so the list
                // stops reading from it.
                adapter.swapCursor(null);
            }
        }

        /**
         * Caches the two text views of a row so that bindView does not search the row for them on
         * every bind.
         */
        class SpeakerHolder{
            TextView nameView;
            TextView subtitleView;

            public SpeakerHolder(View parentView){
                nameView = (TextView)parentView.findViewById(R.id.name);
                subtitleView = (TextView)parentView.findViewById(R.id.session_name);
            }

            public void update(String title, String subtitle){
                nameView.setText(title);
                subtitleView.setText(subtitle);
            }
        }
    }

    public interface OnSpeakerSelectedListener {
        public void onSpeakerSelected(long id);
    }
}
