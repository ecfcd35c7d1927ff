/*
 * Login reply bundling token and user with the groups, timers and rooms with their switchboards.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

public class LoginResponse {
	public String key ="loginResponse";
	public ArrayList<Group> groups;
	public ArrayList<Timer> timers;
	public ArrayList<RoomDTO> roomMacs;	
	public String token;
	public String user;
}
