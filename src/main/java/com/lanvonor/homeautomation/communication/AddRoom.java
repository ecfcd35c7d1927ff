package com.lanvonor.homeautomation.communication;

/**
 * Message asking the server to create a room; key selects the handler.
 */
public class AddRoom {
	public String key = "addRoom";	//to tell the server that this has to create a room	
	public String user;
	public String token;
	public JustRoom room;
}
