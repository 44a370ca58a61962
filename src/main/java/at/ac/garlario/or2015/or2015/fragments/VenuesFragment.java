/*
 * Inflates the venues layout and returns it unattached, because the fragment manager inserts it
 * into the container. No state or arguments are kept.
 */
package at.ac.garlario.or2015.or2015.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.ac.garlario.or2015.or2015.R;

/**
 * Room overview, floor plans, the venue picture and general information; clicks go to
 * VenuesActivity.
 */
public class VenuesFragment extends Fragment {

    public static VenuesFragment newInstance() {
        return new VenuesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false keeps the inflater from attaching the view before the fragment manager does.
        return inflater.inflate(R.layout.fragment_venues, container, false);
    }
}
