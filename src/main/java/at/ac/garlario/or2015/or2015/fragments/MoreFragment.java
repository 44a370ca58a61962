/*
 * Inflates the more layout and returns it unattached; the fragment manager inserts it into the
 * container.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.ac.garlario.or2015.or2015.R;

/**
 * Buttons for the text pages; their clicks go to MoreActivity.openTextActivity.
 */
public class MoreFragment extends Fragment {

    /**
     * Takes no arguments, so every instance is the same.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }
}
