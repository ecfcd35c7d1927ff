/*
 * Shows, in a two-column SwitchEditAdapter grid, the switches of the room whose id arrives in the
 * arguments under Utils.roomid, and titles the screen with that room's name. The floating button
 * opens ScanFragment with the same room id, without adding this screen to the back stack.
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

public class EditSwitchFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        CoordinatorLayout rootView = (CoordinatorLayout) inflater.inflate(R.layout.edit_switch, container, false);
        RecyclerView gridItemView = rootView.findViewById(R.id.gridItemView);
        // The arguments must be set with a room id; null arguments throw NullPointerException
        // here.
        final String roomID = getArguments().getString(Utils.roomid);
        AutomationData dataAutomation = CentralDataManager.FetchAutomationData();
        // The room must exist, because room.getName() below throws if getRoom returns null.
        Room room = dataAutomation.getRoom(roomID);
        ArrayList<Switch> switches =  Utils.Switches((room));

        ActionBar supportActionBar =((CustomActivity)getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">Edit "+room.getName()));
        }
        // Opts this fragment into the options menu callbacks.
        setHasOptionsMenu(true);

        FloatingActionButton fab = rootView.findViewById(R.id.floating_action_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanFragment scanFragment = new ScanFragment();
                Bundle arguments = new Bundle();
                arguments.putString(Utils.roomid, roomID);
                scanFragment.setArguments(arguments);
                // Because the transaction is not added to the back stack, Back from the scan
                // screen does not return to this list.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, scanFragment, ScanFragment.class.getSimpleName())
                        .commit();
            }
        });

        // Ids are assigned even for an empty list; only a null result is replaced with a new empty
        // list.
        if (switches != null){
            Utils.AssignIds(switches);
        }
        else{
            switches = new ArrayList<Switch>();
        }

        gridItemView.setAdapter(new SwitchEditAdapter(getActivity(), gridItemView, switches));
        // Two columns, unlike the single-column lists on the other edit screens.
        gridItemView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        gridItemView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }


}
