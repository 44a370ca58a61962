/*
 * Hosts a three-page pager with one GroupedEventListFragment per conference day, plus a row of day
 * headers whose text colour marks the current page. Tapping a header moves the pager, and a page
 * change recolours the headers through onPageSelected. The search action in the options menu
 * broadcasts each query change locally under ACTION_SEARCH_TERM_UPDATED, so that listening list
 * fragments can re-filter. A non-empty query swaps the per-day area for a search area, and closing
 * the search view swaps it back.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;

/**
 * Shows the list of all days
 */
public class EventListFragment extends Fragment implements View.OnClickListener {


    /**
     * Header containers for the three days; every child of each must be a TextView, because
     * setViewGroupColor casts them.
     */
    ViewGroup wednesday, thursday, friday;
    ViewPager mViewPager;
    DayPagerAdapter mDayPagerAdapter;
    String filterString = "";
    /**
     * Extra key and broadcast action shared with GroupedEventListFragment, which registers for
     * this action and reads the term under this key.
     */
    public static final String ACTION_PARAM_SEARCH_TERM = "ACTION_PARAM_SEARCH_TERM";
    public static final String ACTION_SEARCH_TERM_UPDATED = "ACTION_SEARCH_TERM_UPDATED";

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment EventListFragment.
     */
    public static EventListFragment newInstance() {
        EventListFragment fragment = new EventListFragment();
        return fragment;
    }

    public EventListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so the search field would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_list, container, false);
        wednesday = (ViewGroup)rootView.findViewById(R.id.wednesday);
        thursday = (ViewGroup)rootView.findViewById(R.id.thursday);
        friday = (ViewGroup)rootView.findViewById(R.id.friday);

        wednesday.setOnClickListener(this);
        thursday.setOnClickListener(this);
        friday.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        // The pager and its adapter are only set up when the fragment is attached to an activity;
        // otherwise mViewPager stays null.
        if (activity != null) {
            mDayPagerAdapter = new DayPagerAdapter(getChildFragmentManager());

            mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
            mViewPager.setAdapter(mDayPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Runs for both swipes and header taps, since onClick only changes the pager's
                    // current item.
                    setDayActive(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return rootView;
    }

    /**
     * First resets all three headers to the light colour, then darkens the one at index; an index
     * outside 0 to 2 leaves them all light.
     */
    private void setDayActive(int index)
    {
        setViewGroupColor(wednesday, R.color.blue_light);
        setViewGroupColor(thursday, R.color.blue_light);
        setViewGroupColor(friday, R.color.blue_light);

        switch( index )
        {
            case 0:
                setViewGroupColor(wednesday, R.color.blue_dark);
                break;
            case 1:
                setViewGroupColor(thursday, R.color.blue_dark);
                break;
            case 2:
                setViewGroupColor(friday, R.color.blue_dark);
                break;
        }
    }

    /**
     * Applies the colour resource to every direct child, each of which must be a TextView or the
     * cast fails.
     */
    private void setViewGroupColor(ViewGroup g, int color)
    {
        for( int i = 0; i < g.getChildCount(); i++ )
            ((TextView)g.getChildAt(i)).setTextColor(getResources().getColor(color));
    }

    @Override
    public void onClick(View v) {
        // A click from a view that matches none of the three ids falls through to page 0.
        int index = 0;
        switch (v.getId())
        {
            case R.id.wednesday:
                index = 0;
                break;
            case R.id.thursday:
                index = 1;
                break;
            case R.id.friday:
                index = 2;
                break;
        }
        // Changing the page fires onPageSelected, which does the highlighting, so no colour is set
        // here.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search action comes from the search menu resource, and its action view must be a
        // support SearchView for the cast below.
        inflater.inflate(R.menu.search, menu);

        MenuItem item           = menu.findItem(R.id.action_search);
        SearchView search       = (SearchView) item.getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke and every submit sends the full current text, so listeners
                // always re-filter from scratch.
                updateSearchTerm(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                updateSearchTerm(newText);
                return true;
            }

        });
        search.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning false lets the SearchView carry out its own default close handling
                // after the day list is shown again.
                showDayList();
                return false;
            }

        });
    }

    private void showSearchList()
    {
        showHideView(R.id.search, R.id.per_day);
    }

    private void showDayList()
    {
        showHideView(R.id.per_day, R.id.search);
    }

    /**
     * Does nothing before the view exists or after it is destroyed, because getView is null then.
     */
    private void showHideView(int showViewId, int hideViewId)
    {
        View parentView = getView();
        if( parentView != null ) {
            parentView.findViewById(showViewId).setVisibility(View.VISIBLE);
            parentView.findViewById(hideViewId).setVisibility(View.GONE);
        }
    }


    private void updateSearchTerm(String text)
    {
        // Empty text does not switch views, but it is still broadcast, so listeners reset to a
        // filter that matches every event.
        if( !TextUtils.isEmpty(text) )
            showSearchList();

        Intent messageIntent = new Intent(ACTION_SEARCH_TERM_UPDATED);
        messageIntent.putExtra(ACTION_PARAM_SEARCH_TERM, text);
        filterString = text;
        // The broadcast stays inside the app process, and only receivers registered for
        // ACTION_SEARCH_TERM_UPDATED get it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(messageIntent);
    }

    /**
     * Supplies the three day pages. Pages that go off screen may be destroyed and later rebuilt
     * from their arguments.
     */
    public class DayPagerAdapter extends FragmentStatePagerAdapter {

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The page title doubles as the day key; for example, position 1 gives "Thursday",
            // which the child fragment lowercases and compares with the event's stored day.
            String day = getPageTitle(i).toString();
            return GroupedEventListFragment.newInstance(day);
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getPageTitle and with the three headers handled in
            // setDayActive and onClick.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 yields an empty title.
            String title = "";
            switch(position) {
                case 0:
                    title = "Wednesday";
                    break;
                case 1:
                    title = "Thursday";
                    break;
                case 2:
                    title = "Friday";
                    break;
            }
            return title;
        }
    }

}
