/*
 * Shows the DC lights of the current room in a one-column list through DcLightsDraggableAdapter.
 * It redraws that list or reloads it from Utils.DcLights when the BaseFragment refresh hooks are
 * called.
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

public class DcLightsFragment extends BaseFragment {
    private DcLightsDraggableAdapter lightsDraggableAdapter;
    @Override
    public LinearLayout getLayout(LayoutInflater inflater, ViewGroup container) {
        return (LinearLayout) inflater.inflate(R.layout.switches, container ,false);
    }

    @Override
    public void setRecyclerCustomContent(RecyclerView gridItemView, MediaPlayer mp) {
        ArrayList<Switch> switches = Utils.DcLights(clickedRoom);
        // A null or empty result becomes an empty list so the adapter always gets a list; drag ids
        // are assigned only when there are switches.
        if (switches != null && !switches.isEmpty()){
            Utils.AssignIds(switches);
        }
        else{
            switches = new ArrayList<Switch>();
        }
        lightsDraggableAdapter = new DcLightsDraggableAdapter(getActivity(),
                gridItemView,
                switches);

        gridItemView.setAdapter(lightsDraggableAdapter);
        // A span count of 1 gives a single column, so the grid behaves as a vertical list.
        gridItemView.setLayoutManager(new GridLayoutManager(getActivity(),1));
        gridItemView.setItemAnimator(new DefaultItemAnimator());
    }
    @Override
    public void RefreshView(){
        super.RefreshView();
        if(lightsDraggableAdapter != null) {
            lightsDraggableAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void RecreateView() {
        // Does nothing until setRecyclerCustomContent has created the adapter.
        if(lightsDraggableAdapter == null) return;
        // Refills the adapter's own list in place. Unlike construction, this path does not filter
        // by visibility or call Utils.AssignIds, and a null result from Utils.DcLights would make
        // addAll throw.
        lightsDraggableAdapter.getData().clear();
        lightsDraggableAdapter.getData().addAll(Utils.DcLights(clickedRoom));
        lightsDraggableAdapter.notifyDataSetChanged();
    }
}
