/*
 * Shows the stored rooms as a reorderable one-column grid and offers an edit action in its menu.
 * The list is fetched from CentralDataManager, given ids with Utils.AssignIds and handed to a new
 * RoomDraggableAdapter when the view is created. The same steps run again in every onStart, so
 * coming back to this screen rebuilds the adapter from whatever CentralDataManager then returns.
 */
package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RoomFragment extends Fragment
{

    private ArrayList<Room> roomsInfo;//the room info.
    /**
     * Set only in onCreateView. RefreshView returns early until it has been set.
     */
    private RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.rooms, container, false);
        recyclerView = rootView.findViewById(R.id.gridItemView);

        //Grab the roomsInfo array list from our main class automationdata os that we can draw it.
        roomsInfo = CentralDataManager.FetchAutomationData().getRooms();
        ActionBar actionBar = ((CustomActivity)getActivity()).getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">" + "AutomateEm"));

        // Ids are assigned before the adapter is built, because the adapter's item ids and drag
        // positions come from getIdForDragSort.
        Utils.AssignIds(roomsInfo);

        // Needed for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        final RoomDraggableAdapter adapter = new RoomDraggableAdapter(getActivity(), recyclerView, roomsInfo);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.roomfragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.edit_room)
        {
            EditRoomFragment fragment = new EditRoomFragment();
            // Added to the back stack, so the editor's Done or Cancel, which pop the back stack,
            // return here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flContent, fragment, EditRoomFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
        // Every menu item is reported as handled, including ones this fragment does not act on.
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs after onCreateView, so recyclerView is already set, and runs again each time the
        // fragment restarts.
        RefreshView();
    }

    /**
     * Respawns the recyclerview adapter with the current rooms
     */
    public void RefreshView()
    {
        if(recyclerView == null)
            return;
        // Removes the old row views before the new adapter binds its own.
        recyclerView.removeAllViews();

        ArrayList<Room> rooms = CentralDataManager.FetchAutomationData().getRooms();
        Utils.AssignIds(rooms);
        recyclerView.setAdapter(new RoomDraggableAdapter(getActivity(), recyclerView, rooms));
    }
}
