/*
 * Shows the switches of the room in clickedRoom as a two-column grid through a
 * SwitchDraggableAdapter. setRecyclerCustomContent builds the adapter once, RefreshView rebinds
 * it, and RecreateView reloads the adapter's own list in place from Utils.
 */
package com.lanvonor.homeautomation;

import android.media.MediaPlayer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SwitchesFragment extends BaseFragment {
    private SwitchDraggableAdapter switchDraggableAdapter;

    @Override
    public LinearLayout getLayout(LayoutInflater lf, ViewGroup vg) {
        return (LinearLayout) lf.inflate(R.layout.switches, vg, false);
    }

    @Override
    public void setRecyclerCustomContent(RecyclerView recyclerView, MediaPlayer mediaPlayer) {
        // A null or empty result is replaced with an empty list, so the adapter never gets null.
        // Ids are assigned only when there are switches.
        ArrayList<Switch> data = Utils.Switches(clickedRoom);
        if (data != null && !data.isEmpty()) {
            Utils.AssignIds(data);
        } else data=new ArrayList<>();
        switchDraggableAdapter = new SwitchDraggableAdapter(getActivity(), recyclerView, data, mediaPlayer);

        recyclerView.setAdapter(switchDraggableAdapter);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void RefreshView() {
        super.RefreshView();
        if(switchDraggableAdapter != null)
            switchDraggableAdapter.notifyDataSetChanged();
    }

    @Override
    public void RecreateView() {
        // Nothing is reloaded before setRecyclerCustomContent has created the adapter.
        if(switchDraggableAdapter == null) return;

        // The adapter's own list is cleared and refilled, rather than replaced, so the adapter
        // keeps the same list reference.
        switchDraggableAdapter.getData().clear();
        ArrayList<Switch> switches = Utils.Switches(clickedRoom);
        if (switches != null)
            switchDraggableAdapter.getData().addAll(switches);
        switchDraggableAdapter.notifyDataSetChanged();
    }


}
