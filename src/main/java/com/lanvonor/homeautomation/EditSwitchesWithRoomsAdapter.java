/*
 * Builds a flat list of rooms, each followed by the switches on all of its switch boards, and
 * shows it as room header rows and checkbox rows for one Group. A switch row starts checked when
 * the group already holds an identity with that board's MAC and the switch's primary code. Ticking
 * a box adds that identity to the group's switch list, and unticking removes it. The Group object
 * is changed in place, so whoever holds it sees the edits. The row list is built once in the
 * constructor and never rebuilt.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.Group;
import com.lanvonor.homeautomation.communication.SwitchIdentity;

import java.util.ArrayList;

class EditSwitchesWithRoomsAdapter implements ListAdapter {

    private final LayoutInflater inflater;
    /**
     * Rows in display order: a room, then its switches, then the next room. For example, a room
     * whose two boards hold 2 and 1 switches takes positions 0 to 3, and the next room starts at
     * 4.
     */
    private final ArrayList<BasicInfo> _data;
    /**
     * The view type values returned by getItemViewType must stay within 0 to getViewTypeCount() -
     * 1, which is 0 or 1 here.
     */
    private final static int VIEW_ROOM = 0;
    private final static int VIEW_SWITCH = 1;
    private final Group _group;

    public EditSwitchesWithRoomsAdapter(Context context, Group backingGroup) {
        _group = backingGroup;
        ArrayList<BasicInfo> data = new ArrayList<>();
        // The rooms are read once, so rooms or switches added later do not appear until a new
        // adapter is created.
        ArrayList<Room> rooms = CentralDataManager.FetchAutomationData().getRoomsWithoutGroups();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Room room : rooms) {
            data.add(room);
            for (SwitchBoardAppliances switchBoardAppliances : room.getAllSwitchBoards()) {
                data.addAll(switchBoardAppliances.getSwitches());
            }
        }

        _data = data;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int i) {
        return _data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return _data.get(i).getIdForDragSort();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View singleView;
        CheckBox checkBox = null;
        int viewForPosition = getItemViewType(position);
        if (viewForPosition == VIEW_ROOM) {
            singleView = inflater.inflate(R.layout.edit_group_room, null);

        } else {
            singleView = inflater.inflate(R.layout.edit_group_switch, null);
            checkBox = singleView.findViewById(R.id.selectionBox);
            checkBox.setChecked(false);
        }


        TextView singleItemView = singleView.findViewById(R.id.textViewSwitchItem);
        singleItemView.setGravity(Gravity.LEFT);

        BasicInfo info = _data.get(position);
        singleItemView.setText(info.getName());
        // Room header rows have no checkbox and need no further setup.
        if (getItemViewType(position) == VIEW_ROOM) {
            return singleView;
        }

        if(info instanceof Switch) {
            checkBox = singleView.findViewById(R.id.selectionBox);
            if (null != checkBox) {
                checkBox.setChecked(false);
            }
            Switch innerSwitch = (Switch) info;
            // A switch is identified by its board's MAC together with its primary code, so the
            // parent must be a SwitchBoardAppliances.
            SwitchBoardAppliances switchBoardAppliances = (SwitchBoardAppliances) innerSwitch.getParent();

            // The initial checked state is set before the listener is attached at the end of this
            // method. If these steps were swapped, binding a row would fire the listener and
            // change the group.
            if (Utils.doesSwitchIdentityMatch(_group.getSwitchesList(), switchBoardAppliances.getMac(), innerSwitch.getPrimaryCode())) {
                if (checkBox != null) checkBox.setChecked(true);
            }
        }
        if (checkBox == null) {
            return singleView;
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // The list holds only this row's item, so the loop runs once. The cast is safe
                // because the listener is attached only to switch rows.
                ArrayList<BasicInfo> switchesToProcess = new ArrayList<>();
                switchesToProcess.add(_data.get(position));
                for (BasicInfo basicInfo : switchesToProcess
                ) {
                    Switch existingSwitch = (Switch) basicInfo;
                    SwitchBoardAppliances switchBoard = (SwitchBoardAppliances) existingSwitch.getParent();
                    SwitchIdentity foundSwitch = _group.getSwitchIdentity(switchBoard.getMac(), existingSwitch.getPrimaryCode());
                    // An identity is added only when the group does not already hold it, which
                    // prevents duplicates. On uncheck, an identity the list does not contain
                    // leaves the list unchanged.
                    if (foundSwitch == null && checked) {
                        SwitchIdentity identity = new SwitchIdentity(switchBoard.getMac(), existingSwitch.getPrimaryCode());
                        _group.getSwitchesList().add(identity);
                    } else if (!checked) {
                        _group.getSwitchesList().remove(foundSwitch);
                    }
                }


            }
        });
        return singleView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getItemViewType(int position) {
        // Only Switch entries get checkbox rows, and any other entry, such as a Room, is drawn as
        // a header.
        BasicInfo info = _data.get(position);
        if (info instanceof Switch) {
            return VIEW_SWITCH;
        }
        return VIEW_ROOM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
