/*
 * Reuses the grouped event list with no day, limiting both the group and the child queries to
 * events marked as favorite.
 */
package at.ac.garlario.or2015.or2015.fragments;

public class FavoritesFragment extends GroupedEventListFragment {


    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    public FavoritesFragment() {

    }

    @Override
    public String getSelection() {
        return "favorite=1";
    }
}
