/*
 * Room data without switchboards; getDomain builds a Room from it carrying only id, type and name.
 */
package com.lanvonor.homeautomation.communication;

import com.lanvonor.homeautomation.Room;

public class JustRoom {
	public String id;
	public String user;
	public String type;
	public String roomname;		

	public Room getDomain(){
		Room room = new Room(this.id);
		room.setType(this.type);	
		room.setName(this.roomname);		
		return room;
	}
}
