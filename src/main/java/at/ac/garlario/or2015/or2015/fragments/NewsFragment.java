/*
 * Shows conference news in a pull-to-refresh list. Cached News rows appear at once; then a JSON
 * array is fetched over HTTP, the stored rows are replaced by the downloaded ones, and the list is
 * refilled from the database. The fragment's news list and the adapter are filled from the same
 * query and must stay in step, because rows are drawn and taps resolved by position in that list.
 * A tap hands the chosen item to the host activity, which must implement OnNewsSelectedListener.
 * Both creating the view and the swipe gesture start the same download.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.models.News;

import com.activeandroid.query.Delete;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach and cleared in onDetach, so taps that arrive after detach are dropped.
     */
    private OnNewsSelectedListener mListener;

    private SwipeRefreshLayout swipeContainer;
    private NewsArrayAdapter arrayAdapter;
    /**
     * Holds the items the adapter shows; getView and the click handler index into this list rather
     * than into the adapter, so it is always replaced together with the adapter contents.
     */
    private List<News> news = new ArrayList<>();

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        TextView header = (TextView) rootView.findViewById(R.id.header);
        SpannableStringBuilder sBuilder = new SpannableStringBuilder();
        sBuilder.append(getString(R.string.or_2015_news));

        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/bold.ttf"));
        // The span covers characters 0 to 2, so only the first two characters of the header string
        // are drawn in the bold asset font.
        sBuilder.setSpan( typefaceSpan , 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.setText(sBuilder, TextView.BufferType.SPANNABLE);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.blue_dark, R.color.blue, R.color.blue_light, R.color.orange, R.color.orange_light);

        // Cached rows from the local database are shown first, so the list has content before the
        // network reply arrives.
        news = News.news();

        arrayAdapter = new NewsArrayAdapter(getActivity(), R.layout.row_news);

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mListener is null once the fragment is detached.
                if(mListener != null){
                    mListener.OnNewsSelected(news.get(position));
                }
            }
        });

        arrayAdapter.addAll(news);
        // A download starts on every view creation, not only on a swipe.
        updateNews();
        return rootView;
    }

    private void updateNews(){
        AsyncHttpClient client = new AsyncHttpClient();

        client.get("http://www.conference-feed.example/or2015/getnews/", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner is also shown for the download started from onCreateView, not only
                // after a swipe.
                swipeContainer.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Every stored News row is deleted before the new ones are saved, so the table
                // ends up holding only this response; an empty array leaves it empty.
                new Delete().from(News.class).execute();
                arrayAdapter.clear();
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject newsJson = response.getJSONObject(i);

                        // The id is the element's index in the response, e.g. the third element
                        // gets "2", so ids restart from 0 on every refresh.
                        String remoteId = String.valueOf(i);
                        String title = newsJson.getString("title");
                        String date = newsJson.getString("date");
                        String content = newsJson.getString("content");

                        News news = new News(remoteId, title, date, content);
                        news.save();
                    } catch (JSONException e) {
                        // An element with a missing field is skipped and the loop goes on with the
                        // next one.
                        e.printStackTrace();
                    }
                }
                // The list is re-read from the database instead of keeping the parsed objects, so
                // its order is whatever News.news() returns.
                news = News.news();
                arrayAdapter.addAll(news);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the spinner stops either way.
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnNewsSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host, so a missing interface fails at attach time
            // rather than on the first tap.
            throw new ClassCastException(activity.toString() + " must implement OnNewsSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        updateNews();
    }

    /**
     * Row content comes from the fragment's news list; the adapter's own items only decide the row
     * count.
     */
    private class NewsArrayAdapter extends ArrayAdapter{
        int resource;
        public NewsArrayAdapter(Context context, int resource) {
            super(context, resource);

            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            NewsHolder holder;

            // convertView is null when no row can be reused; the holder is then created once and
            // kept in the tag, so later binds skip the findViewById lookups.
            if(row == null){
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(resource, parent, false);
                holder = new NewsHolder(row);
                row.setTag(holder);
            }
            else{
                holder = (NewsHolder)row.getTag();
            }

            holder.update(news.get(position));

            return row;
        }

        class NewsHolder{
            TextView dayView;
            TextView monthView;
            TextView titleView;
            TextView subtitleView;

            public NewsHolder(View parentView){
                dayView = (TextView)parentView.findViewById(R.id.day);
                monthView = (TextView)parentView.findViewById(R.id.month);
                titleView = (TextView)parentView.findViewById(R.id.title);
                subtitleView = (TextView)parentView.findViewById(R.id.subtitle);
            }

            public void update(News news){
                // The day is zero-padded to two digits, e.g. 5 becomes "05".
                dayView.setText(String.format("%02d", news.getDay()));
                monthView.setText(news.getMonthString());
                titleView.setText(news.getTitle());
                subtitleView.setText(news.getSubtitle());
            }
        }
    }

    public interface OnNewsSelectedListener {
        public void OnNewsSelected(News news);
    }
}
