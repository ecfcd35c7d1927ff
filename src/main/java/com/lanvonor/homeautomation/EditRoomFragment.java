/*
 * Shows every room in a one-column RoomEditAdapter list for editing, with a floating button that
 * opens AddRoomFragment in the main content area. Because that transaction is added to the back
 * stack, Back returns here. The list is first built from the result of deepClone, but RecreateView
 * refills it straight from getRooms.
 */
package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Objects;

public class EditRoomFragment extends Fragment {

    private RoomEditAdapter roomEditAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        CoordinatorLayout rootView = (CoordinatorLayout) inflater.inflate(R.layout.edit_switch, container, false);
        RecyclerView gridItemView = rootView.findViewById(R.id.gridItemView);


        AutomationData dataAutomation = CentralDataManager.FetchAutomationData();

        FloatingActionButton fab = rootView.findViewById(R.id.floating_action_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddRoomFragment addRoomFragment = new AddRoomFragment();
                // Throws if the fragment is no longer attached to an activity when the button is
                // tapped.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, addRoomFragment,
                                AddRoomFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        });

        // This screen adds no entries to the options menu.
        setHasOptionsMenu(false);

        ActionBar supportActionBar = ((CustomActivity) Objects.requireNonNull(getActivity()))
                .getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">Edit Rooms"));
        }

        // The adapter works on the list that deepClone returns, not on the list held by the
        // automation data.
        ArrayList<Room> rooms = dataAutomation.deepClone(dataAutomation.getRooms());

        roomEditAdapter = new RoomEditAdapter(getActivity(), gridItemView, rooms, false);

        gridItemView.setAdapter(roomEditAdapter);
        gridItemView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        gridItemView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    public void RecreateView() {
        // Refills the adapter's list in place from getRooms without cloning. This throws if called
        // before onCreateView has created the adapter.
        roomEditAdapter.getData().clear();
        AutomationData dataAutomation = CentralDataManager.FetchAutomationData();
        roomEditAdapter.getData().addAll(dataAutomation.getRooms());
        roomEditAdapter.notifyDataSetChanged();
    }
}
