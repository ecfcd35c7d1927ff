/*
 * Owns the single AutomationData instance and turns room changes into JSON messages sent through
 * the shared connection handler. Each message carries a key naming the action, plus the user's
 * email and token read from shared preferences. insertRoom sends one room;
 * insertRoomsFlushExisting sends a full room list and works out which ids were deleted.
 */
package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.AddRoom;
import com.lanvonor.homeautomation.communication.JustRoom;
import com.lanvonor.homeautomation.communication.UpdateRooms;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CentralDataManager {
    /**
     * Created on first use by FetchAutomationData and kept for the life of the process.
     */
    private static AutomationData automationData= null;
    public CentralDataManager() {

    }

    public static AutomationData FetchAutomationData() {
        if(automationData == null) {
            automationData = new AutomationData();
        }
        return automationData;

    }

    static void insertRoom(Room newRoom, MainActivity mainActivity) {
        AddRoom add = new AddRoom();
        add.key = "addRoom";
        SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(mainActivity);
        add.user = sharedPreferencesRepo.getEmail();
        add.token = sharedPreferencesRepo.getToken();
        add.room = new JustRoom();
        add.room.id = newRoom.getId();
        add.room.user = sharedPreferencesRepo.getEmail();
        add.room.roomname = newRoom.getName();
        add.room.type = newRoom.getType();
        String msg = new Gson().toJson(add);
        Utils.ensureConnectionSend(msg, CustomHandler.Instance(mainActivity.mMyApp));

    }

    static void insertRoomsFlushExisting(List<Room> roomList, MainActivity mainActivity) {
        UpdateRooms updateRooms = new UpdateRooms();
        updateRooms.key = "updateRooms";
        SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(mainActivity);
        updateRooms.user = sharedPreferencesRepo.getEmail();
        updateRooms.token = sharedPreferencesRepo.getToken();
        ArrayList<JustRoom> justRooms = new ArrayList<>();
        // Starts from every current room id, including the synthetic group room's; any id left
        // after the loop is reported as deleted. Example: current ids a, b and the group id, with
        // rooms a and c sent, give a deleted list of b and the group id.
        ArrayList<String> deletedRoomIds = CentralDataManager.FetchAutomationData().getRoomInfoIds();
        for(Room newRoom : roomList) {
            JustRoom justRoom = new JustRoom();
            justRoom.type = newRoom.getType();
            justRoom.id = newRoom.getId();
            justRoom.roomname = newRoom.getName();
            justRoom.user = sharedPreferencesRepo.getEmail();
            // Removes only the first occurrence of the id; ids not in the current list are
            // ignored.
            deletedRoomIds.remove(newRoom.getId());
            justRooms.add(justRoom);
        }
        updateRooms.rooms = justRooms;
        updateRooms.deletedRooms = deletedRoomIds;
        String msg = new Gson().toJson(updateRooms);
        Utils.ensureConnectionSend(msg, CustomHandler.Instance(mainActivity.mMyApp));

    }

}
