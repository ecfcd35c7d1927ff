/*
 * Lists the clicked room's curtains in a one-column grid through a CurtainsDraggableAdapter, and
 * rebinds or refills that adapter on request.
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

public class CurtainsFragment extends BaseFragment {

    private CurtainsDraggableAdapter curtainsDraggableAdapter;

    public CurtainsFragment() {
    }

    @Override
    public LinearLayout getLayout(LayoutInflater inflater, ViewGroup container) {
        return (LinearLayout) inflater.inflate(R.layout.switches, container, false);
    }

    @Override
    public void setRecyclerCustomContent(RecyclerView recyclerView, MediaPlayer mp) {
        ArrayList<Switch> curtains = Utils.Curtains(clickedRoom);
        // A null or empty result becomes an empty list, and ids are assigned only when there are
        // curtains, before the adapter reads them.
        if (curtains == null || curtains.isEmpty()) {
            curtains = new ArrayList<>();
        } else {
            Utils.AssignIds(curtains);
        }
        curtainsDraggableAdapter = new CurtainsDraggableAdapter(getActivity(), recyclerView, curtains);
        recyclerView.setAdapter(curtainsDraggableAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void RefreshView() {
        super.RefreshView();
        // Refresh is skipped until setRecyclerCustomContent has created the adapter.
        if (curtainsDraggableAdapter != null)
            curtainsDraggableAdapter.notifyDataSetChanged();
    }

    @Override
    public void RecreateView() {
        if (curtainsDraggableAdapter == null)
            return;
        // The adapter's own list is refilled in place, because the adapter keeps that list object
        // for its whole life.
        curtainsDraggableAdapter.getData().clear();
        curtainsDraggableAdapter.getData().addAll(Utils.Curtains(clickedRoom));
        curtainsDraggableAdapter.notifyDataSetChanged();
    }

}
