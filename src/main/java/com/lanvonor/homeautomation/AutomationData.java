/*
 * Holds the in-memory model of rooms, their switchboards and switches, plus the user's groups.
 * Both lists are created lazily, so callers never get null from the getters. getRooms also makes
 * sure a synthetic "Groups" room is present, and every lookup except getSwitches goes through it,
 * so that room appears in their results. Lookups scan linearly and return the first match or null.
 */
package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.Group;

import java.util.ArrayList;
import java.util.List;

public class AutomationData {
    private ArrayList<Room> rooms;
    private ArrayList<Group> groups;
    public AutomationData() {
    }

    /**
     * Reads the field directly instead of calling getRooms, so the synthetic group room is not
     * added here, and a list that was never set yields an empty result.
     */
    public ArrayList<Switch> getSwitches() {
        ArrayList<Switch> switches = new ArrayList<>();
        if(rooms == null)
            return switches;
        for(Room room : rooms) {
            for (SwitchBoardAppliances switchboard : room.getAllSwitchBoards()) {
                switches.addAll(switchboard.getSwitches());
            }
        }
        return switches;
    }

    /**
     * Two-step lookup: the switchboard by MAC, then the switch by primary code; null if either
     * step misses.
     */
    public Switch getSwitch(String deviceMac, String primaryCode) {
        SwitchBoardAppliances switchboard = getSwitchBoard(deviceMac);
        if(switchboard == null)
            return null;
        for(Switch switchrow : switchboard.getSwitches()) {
            if(switchrow.getPrimaryCode().equals(primaryCode))
                return switchrow;
        }
        return null;
    }


    /**
     * Changes the stored list: the group room is appended once, when no room carries its id, so
     * repeated calls never add a duplicate.
     */
    public ArrayList<Room> getRooms() {
        if(rooms == null)
            rooms = new ArrayList<>();
        List<String> allRoomIds = Utils.getRoomIds(rooms);
        if(!allRoomIds.contains(Utils.groupId)) {
            Room groupRoom = new Room(Utils.groupId);
            groupRoom.setType("group");
            groupRoom.setName("Groups");
            rooms.add(groupRoom);
        }
        return rooms;

    }

    public ArrayList<String> getRoomInfoIds() {
        ArrayList<String> roomIds = new ArrayList<>();
        for(Room info : getRooms()) {
            roomIds.add(info.getId());
        }
        return roomIds;
    }


    public ArrayList<SwitchBoardAppliances> getSwitchBoards() {
        ArrayList<SwitchBoardAppliances> switchboards = new ArrayList<>();
        for(Room room : getRooms()) {
            switchboards.addAll(room.getAllSwitchBoards());
        }
        return switchboards;
    }

    public Room getRoom(String roomId) {
        for(Room room :getRooms()) {
            if(room.getId().equals(roomId))
                return room;
        }
        return null;
    }
    /**
     * Copies one level only, making a new Room per entry through its copy constructor; the given
     * list is left unchanged.
     */
    public ArrayList<Room> deepClone(ArrayList<Room> rooms) {
        ArrayList<Room> copyRooms = new ArrayList<>();
        for(Room room : rooms) {
            copyRooms.add(new Room(room));
        }
        return copyRooms;
    }

    private SwitchBoardAppliances getSwitchBoard(String deviceMac) {
        for(Room room : getRooms()) {
            for (SwitchBoardAppliances switchboard : room.getAllSwitchBoards()) {
                if(switchboard.getMac().equals(deviceMac))
                    return switchboard;
            }
        }
        return null;
    }
    public ArrayList<Group> getGroups() {
        if(groups == null)
            groups = new ArrayList<>();
        return groups;
    }

    public Group getGroup(String groupid) {
        for(Group group : getGroups()) {
            if(group.getId().equals(groupid))
                return group;
        }
        return null;
    }

    /**
     * A new list, but it holds the same Room objects, so edits to those rooms change the stored
     * data.
     */
    public ArrayList<Room> getRoomsWithoutGroups() {
        ArrayList<Room> copyRooms = new ArrayList<>();
        for(Room room : getRooms()) {
            if(room.getId().equals(Utils.groupId))
                continue;
            copyRooms.add(room);
        }
        return copyRooms;
    }
    /**
     * index ends equal to the size when no id matches, which the check below uses to skip removal;
     * only the first match is removed.
     */
    public void removeGroup(String groupid) {
        int index =0;
        for(Group group : getGroups()) {
            if(group.getId().equals(groupid))
                break;
            index++;
        }
        if(index!= getGroups().size())
            getGroups().remove(index);
    }

    /**
     * Updates the stored group with the same id in place, replacing its name and switch list; if
     * no id matches, nothing changes.
     */
    public void updateGroup(Group group) {
        for(Group localgroup : getGroups()) {
            if(localgroup.getId().equals(group.getId())) {
                localgroup.setName(group.getName());
                localgroup.getSwitchesList().clear();
                localgroup.getSwitchesList().addAll(group.getSwitchesList());
                break;
            }
        }
    }
}
