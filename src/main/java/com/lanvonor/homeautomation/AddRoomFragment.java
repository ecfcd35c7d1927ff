package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Opens the room editor holding one blank room, so the same edit adapter used for existing rooms
 * serves to create a new one.
 */
public class AddRoomFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root of the edit_switch layout must be a CoordinatorLayout, or this cast throws.
        CoordinatorLayout rootView = (CoordinatorLayout) inflater.inflate(R.layout.edit_switch, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.gridItemView);
        setHasOptionsMenu(false);
        ActionBar actionBar = ((CustomActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">" + "Your new Room"));
        }
        // Placeholder room with an empty id and name and the default room type; it is the only
        // item in the list the adapter edits.
        Room room = new Room("");
        room.setType(Utils.defaultRoom);
        room.setName("");
        ArrayList<Room> rooms = new ArrayList<>();
        rooms.add(room);
        RoomEditAdapter roomEditAdapter = new RoomEditAdapter(getActivity(),recyclerView,rooms,true);
        recyclerView.setAdapter(roomEditAdapter);

        // One column, so the single room card spans the full width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

}
