/*
 * Shared base for the room screens: builds the view, sets the action bar title, and fills the grid
 * from the room id passed in the arguments. The group room gets a two-column draggable group grid
 * built here; any other room is filled by the subclass through setRecyclerCustomContent. The room
 * looked up from the arguments is kept in a static field that all instances share. onStart
 * refreshes the group adapter, so group edits made elsewhere show up again.
 */
package com.lanvonor.homeautomation;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvonor.homeautomation.communication.Group;

import java.util.ArrayList;
import java.util.Objects;

public abstract class BaseFragment extends Fragment{
    /**
     * Static, so it is shared by every instance and keeps the room from the most recent
     * getRoomFromArgs call.
     */
    static Room clickedRoom;
    protected GroupsDraggableAdapter groupsDraggableAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getLayout(inflater, container);
        RecyclerView recyclerView = view.findViewById(R.id.gridItemView);

        // Runs before getRoomFromArgs, so the title uses whatever clickedRoom held before this
        // view was created.
        setActionBarContent();

        String currentroom = getRoomFromArgs();
        setRecyclerView(recyclerView,currentroom);
        return view;
    }

    public void setActionBarContent() {
        CustomActivity activity = null;
        if(getActivity() instanceof CustomActivity)
            activity = (CustomActivity) getActivity();
        ActionBar actionBar = null;
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
        }
        // No title is set when the room id matched no room, which leaves clickedRoom null.
        if (actionBar != null && clickedRoom != null) {
            actionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">" + clickedRoom.getName()));
        }
        setHasOptionsMenu(true);
    }

    public String getRoomFromArgs() {
        // Throws when the fragment has no arguments bundle; the id read here must also be
        // non-null, since setRecyclerView calls equals on it.
        String currentroom = Objects.requireNonNull(getArguments()).getString(Utils.roomid);
        clickedRoom = CentralDataManager.FetchAutomationData().getRoom(currentroom);
        return currentroom;
    }

    private void setRecyclerView(RecyclerView recyclerView, String currentroom) {
        MediaPlayer mediaPlayer = Utils.getSingletonMediaPlayer(getActivity());
        if(currentroom.equals(Utils.groupId)) {
            setRecyclerViewWithGroups(recyclerView, mediaPlayer);
        }
        else {
            setRecyclerCustomContent(recyclerView, mediaPlayer);
        }
    }

    public void setRecyclerViewWithGroups(RecyclerView recyclerView, MediaPlayer mediaPlayer) {
        // The adapter gets the live stored list, so edits through it change the central data
        // directly.
        ArrayList<Group> groupsList = CentralDataManager.FetchAutomationData().getGroups();
        groupsDraggableAdapter = new GroupsDraggableAdapter(getActivity(), recyclerView, groupsList,mediaPlayer);
        recyclerView.setAdapter(groupsDraggableAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("onstop","onstop called swithces");
    }

    @Override
    public void onStart() {
        super.onStart();
        RefreshView();
    }

    /**
     * Refreshes only the group adapter; content adapters created by subclasses are not notified
     * here.
     */
    public void RefreshView() {
        if(groupsDraggableAdapter != null) {
            groupsDraggableAdapter.notifyDataSetChanged();
        }
    }

    public abstract void RecreateView();
    /**
     * The returned layout must contain a RecyclerView with the gridItemView id, which onCreateView
     * looks up.
     */
    public abstract LinearLayout getLayout(LayoutInflater inflater, ViewGroup container);
    public abstract void setRecyclerCustomContent(RecyclerView recyclerView, MediaPlayer mediaPlayer);

}
