/*
 * Inflates the no_internet layout without attaching it to container, because the fragment manager
 * adds the view itself.
 */
package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown by Utils.ensureConnectionSend when there is no network.
 */
public class NoInternetFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_internet, container, false);
    }
}
