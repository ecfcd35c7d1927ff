/*
 * Request keyed "updateRooms" sending rooms, groups and deleted room strings, with user
 * credentials.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

public class UpdateRooms {
	
	public String key = "updateRooms";
    public String user;
    public String token;
	public ArrayList<JustRoom> rooms;
	public ArrayList<Group> groups;
	public ArrayList<String> deletedRooms;

}
