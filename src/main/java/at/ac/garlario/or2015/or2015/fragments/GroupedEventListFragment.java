/*
 * Lists events grouped by time slot in an expandable list whose group headers float. Loading
 * happens in two stages: loader 0 fetches the slots that have matching events, and when it
 * finishes, one loader per slot, using the slot id as the loader id, fetches that slot's events.
 * The results go into the adapter through a map from slot id to group position. Instances without
 * a day filter by the search term received by broadcast, and subclasses narrow both queries
 * through getSelection. Clicking an event reports its id to the host activity and remembers the
 * row, so onResume can refresh it.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.helper.SimpleCursorLoader;
import at.ac.garlario.or2015.or2015.holder.EventHolder;
import at.ac.garlario.or2015.or2015.interfaces.OnEventSelectedListener;
import at.ac.garlario.or2015.or2015.models.Event;

import com.activeandroid.Cache;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnEventSelectedListener} interface
 * to handle interaction events.
 * Use the {@link GroupedEventListFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class GroupedEventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "GELFragment";
    private static final String ARG_DAY = "ARG_DAY";

    private OnEventSelectedListener mListener;
    private GroupedEventListAdapter listAdapter;
    private String day;
    /**
     * The row last clicked and its event id, kept so onResume can redraw that row from the
     * database.
     */
    private SelectedEvent selectedEvent;
    /**
     * Wrapped in % wildcards for the LIKE clauses, so the default empty string matches every
     * event.
     */
    private String filterString = "";
    /**
     * Ends up true only when no day argument was given; only such instances listen for search
     * broadcasts and re-filter.
     */
    private boolean isFilterEnabled = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment GroupedEventListFragment.
     */
    public static GroupedEventListFragment newInstance(String day) {
        GroupedEventListFragment fragment = new GroupedEventListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }
    public GroupedEventListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            day = args.getString(ARG_DAY);
        }

        // Day pages ignore search terms; filtering applies to day-less lists such as the favorites
        // subclass.
        if( day != null )
            isFilterEnabled = false;

        // The host activity must implement OnEventSelectedListener; otherwise attaching fails with
        // a ClassCastException that names the activity.
        try {
            mListener = (OnEventSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEventSelectedListener");
        }

        // The adapter is created on attach, before onCreateView wraps it. It starts with no group
        // cursor until loader 0 delivers one.
        listAdapter = new GroupedEventListAdapter(null, this);

        // Registration and the unregistration in onDetach both depend on isFilterEnabled, so they
        // stay paired.
        if( isFilterEnabled ) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mMessageReceiver, new IntentFilter(EventListFragment.ACTION_SEARCH_TERM_UPDATED));
        }
        // Loader id 0 is reserved for the group query; positive ids are slot ids for child
        // queries.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        View rootView = getView();

        // Reloads the last clicked event and rewrites its row holder, so changes made to the
        // stored event while the fragment was paused show up without rerunning the loaders.
        if( listAdapter != null && rootView != null && selectedEvent != null && selectedEvent.rowView != null ) {
            EventHolder holder = (EventHolder)selectedEvent.rowView.getTag();
            Event e = Event.load(Event.class, selectedEvent.event_id);
            if( e != null && holder != null ) {
                holder.update(e.getId(), e.isFavorite(), e.getTitle(), e.getSubtitle());
            }
        }
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSearchTerm(intent.getStringExtra(EventListFragment.ACTION_PARAM_SEARCH_TERM));
        }
    };

    /**
     * The old slot-to-position map is dropped because the new group query may return different
     * slots in different positions; restarting loader 0 then triggers fresh child loads from
     * onLoadFinished.
     */
    public void updateSearchTerm(String text)
    {
        if( isFilterEnabled ) {
            filterString = text;
            if (listAdapter != null)
                listAdapter.clearGroupMap();   // clear the group id->pos mapping before reloading the groups
            getLoaderManager().restartLoader(0, null, this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must be a FloatingGroupExpandableListView. The library needs the
        // adapter wrapped in its WrapperExpandableListAdapter.
        FloatingGroupExpandableListView rootView = (FloatingGroupExpandableListView) inflater.inflate(R.layout.fragment_grouped_event_list, container, false);
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(listAdapter);
        rootView.setAdapter(wrapperAdapter);
        rootView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The id passed in comes from getChildId, which is the event's _id column.
                // Returning false leaves default click handling in place.
                selectedEvent = new SelectedEvent(v, id);
                if (mListener != null) {
                    mListener.OnEventSelected(id);
                }
                return false;
            }
        });

        // place the group indicator near the right edge of the screen
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen at density 3 puts the indicator from 1080 - 150 = 930
        // px to 930 + 75 = 1005 px.
        int indicatorStart = displayWidth - GetPixelFromDips(50);

        // Relative bounds exist from API 18 on; older versions take an absolute right edge. Both
        // end 25dp further right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            rootView.setIndicatorBoundsRelative(indicatorStart, indicatorStart + GetPixelFromDips(25));
        else {
            int indicatorEnd = indicatorStart + GetPixelFromDips(25);
            rootView.setIndicatorBounds(indicatorStart, indicatorEnd);
        }

        return rootView;
    }


    /**
     * Rounds to the nearest pixel; for example, 50 dips at density 1.5 gives 75 + 0.5, truncated
     * to 75.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Hook for subclasses: a non-null result is appended raw, after AND, to both the group and the
     * child WHERE clauses; null adds no condition.
     */
    public String getSelection()
    {
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SimpleCursorLoader loader;

        // A positive id is the slot id of the group whose events are loaded; id 0 builds the day
        // or slot query.
        if( id > 0 ) // child loader for group
        {
            final int groupId = id;
            loader = new SimpleCursorLoader(getActivity()) {

                @Override
                public Cursor loadInBackground() {
                    // The same %term% pattern is bound to all five placeholders in order, matching
                    // title, description or any of the three keywords.
                    String filter = "%" + filterString + "%";
                    String[] selectionArgs = new String[] {filter, filter, filter, filter, filter };
                    String whereFilter = " WHERE FOREIGN_KEY_SLOT = " + groupId + " AND (title LIKE ? OR description LIKE ? OR kw1 LIKE ? OR kw2 LIKE ? OR kw3 LIKE ?)";

                    if( getSelection() != null )
                        whereFilter += " AND " + getSelection();
                    // The column order _id, favorite, title, stream is what getChildId and
                    // bindChildView read by index 0 to 3.
                    String query = "SELECT _id, favorite, title, stream FROM event" + whereFilter;
                    Cursor c = Cache.openDatabase().rawQuery(query, selectionArgs);
                    // Calling getCount makes the query run here on the loader's background thread
                    // rather than later on the UI thread.
                    if( c != null )
                        c.getCount();
                    return c;
                }
            };
        }
        else // group loader for day
        {
            loader = new SimpleCursorLoader(getActivity()) {

                @Override
                public Cursor loadInBackground() {
                    String filter = "%" + filterString + "%";
                    String[] selectionArgsWithDay = new String[] {filter, filter, filter, filter, filter };
                    String whereFilter = " WHERE(event.title LIKE ? OR event.description LIKE ? OR event.kw1 LIKE ? OR event.kw2 LIKE ? OR event.kw3 LIKE ?)";
                    // Adds a sixth bound value so the day compares case-insensitively; for
                    // example, "Thursday" matches a stored "THURSDAY".
                    if (day != null) {
                        selectionArgsWithDay = new String[]{filter, filter, filter, filter, filter, day.toLowerCase()};
                        whereFilter += " AND lower(event.DB_DAY) = ?";
                    }
                    if( getSelection() != null )
                        whereFilter += " AND " + getSelection();
                    // Grouping by slot yields one row per slot that has matching events, ordered
                    // by event date.
                    String orderBy = " GROUP BY event.FOREIGN_KEY_SLOT ORDER BY event.date ASC";
                    // The slot id is aliased to _id because CursorTreeAdapter and getGroupId read
                    // it as the group id. The LEFT JOIN keeps events without a slot, which give a
                    // null id and name.
                    String query = "SELECT event.FOREIGN_KEY_SLOT AS _id, slot.name FROM event " +
                            "LEFT JOIN slot ON event.FOREIGN_KEY_SLOT = slot._id" +
                            whereFilter + orderBy;
                    Cursor c = Cache.openDatabase().rawQuery(query, selectionArgsWithDay);
                    if( c != null )
                        c.getCount();
                    return c;
                }

            };
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if( listAdapter != null ) {
            int id = loader.getId();
            if (id > 0)  // child "loader" for group
            {
                // Skips cursors that are already closed.
                if( !data.isClosed() ) {
                    // The position comes from the map filled by setGroup when the group cursor
                    // arrived.
                    int groupPos = listAdapter.getGroupMap().get(id);
                    listAdapter.setChildrenCursor(groupPos, data);
                    ExpandableListView listView = (ExpandableListView) getView();
                    if (listView != null)
                        listView.expandGroup(groupPos);
                }
            } else { // root loader
                listAdapter.setGroupCursor(data);
                ExpandableListView listView = (ExpandableListView) getView();
                if (listView != null) {
                    // For every group with a positive slot id, this starts its child loader and
                    // records slot id to position in the same pass; groups with id 0 never get
                    // children.
                    for (int pos = 0; pos < listAdapter.getGroupCount(); pos++) {
                        int groupId = (int) listAdapter.getGroupId(pos);
                        if (groupId > 0) {
                            getLoaderManager().restartLoader(groupId, null, this); // trigger children loading
                            listAdapter.setGroup(pos, groupId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        Log.d(TAG, "onLoaderReset " + id);
        // Only the affected part is cleared: one group's children for a child loader, or the whole
        // group cursor for loader 0. A NullPointerException while clearing a child is logged and
        // ignored.
        if( id > 0 ) // child "loader" for group
        {
            try {
                int groupPos = listAdapter.getGroupMap().get(id);
                listAdapter.setChildrenCursor(groupPos, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            listAdapter.setGroupCursor(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Mirrors the condition used to register the receiver in onAttach.
        if( isFilterEnabled )
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Tree adapter whose group cursor comes from loader 0. Children are never returned
     * synchronously; each group's cursor is handed in later through setChildrenCursor when its
     * loader finishes.
     */
    private class GroupedEventListAdapter extends CursorTreeAdapter {

        protected final LoaderManager.LoaderCallbacks<Cursor> mCallback;
        /**
         * Maps a slot id, which is also the loader id, to its current group position.
         */
        protected final SparseIntArray mGroupMap;
        public GroupedEventListAdapter(Context context, LoaderManager.LoaderCallbacks<Cursor> callback) {
            super(null, context);
            mCallback = callback;
            mGroupMap = new SparseIntArray();
        }

        @Override
        public long getGroupId(int groupPosition) {
            Cursor cursor = super.getGroup(groupPosition);
            // Column 0 is _id in both queries; with no cursor available the id is 0.
            return cursor != null ? cursor.getLong(0) : 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            Cursor cursor = super.getChild(groupPosition, childPosition);
            return cursor != null ? cursor.getLong(0) : 0;
        }

        @Override
        public boolean hasStableIds() {
            // The ids are database ids, so they stay stable across reloads.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        @Override
        public Cursor getGroup(int groupPosition) {
            return super.getGroup(groupPosition);
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // The children of a group are loaded asynchronously by a loader with the group's id
            int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
            try
            {
                Loader<Cursor> existingLoader = getLoaderManager().getLoader(groupId);
                // A live loader for the slot is restarted to rerun its query; otherwise one is
                // created. An IllegalStateException from the loader manager is printed and
                // ignored.
                if (existingLoader != null && !existingLoader.isReset()) {
                    getLoaderManager().restartLoader(groupId, null, mCallback);
                } else {
                    getLoaderManager().initLoader(groupId, null, mCallback);
                }
            }
            catch (IllegalStateException isex)
            {
                isex.printStackTrace();
            }
            // Null means no children yet; the real cursor arrives in onLoadFinished.
            return null;
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.row_event_slot, parent, false);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            // Column 1 is slot.name, which is null for events without a slot.
            String headerTitle = cursor.getString(1);
            // Day pages show only the text after the first comma of the slot name, e.g. "A, B"
            // shows "B"; a name without a comma shows whole, and an event without a slot has none.
            if( day != null && headerTitle != null )
                headerTitle = headerTitle.substring(headerTitle.indexOf(',') + 1).trim();

            TextView slot = (TextView) view.findViewById(R.id.slot);
            slot.setText(headerTitle);
        }

        @Override
        protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.row_event, parent, false);
            EventHolder holder = new EventHolder(row);
            row.setTag(holder);
            return row;
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            EventHolder holder = (EventHolder) view.getTag();
            // The favorite column counts as set only when it equals 1.
            holder.update(cursor.getLong(0), cursor.getInt(1) == 1, cursor.getString(2), cursor.getString(3));
        }

        public void setGroup(int groupPos, int groupId)
        {
            // A later call for the same slot id overwrites the stored position.
            mGroupMap.put(groupId, groupPos);
        }

        public void clearGroupMap()
        {
            mGroupMap.clear();
        }

        public SparseIntArray getGroupMap() { return mGroupMap; }
    }

    /**
     * Pairs the clicked row's view with its event id so onResume can refresh that row.
     */
    private class SelectedEvent
    {
        long event_id;
        View rowView;

        public SelectedEvent(View selectedView, long event_id)
        {
            this.event_id = event_id;
            this.rowView = selectedView;
        }
    }

}
