/*
 * Carries a room with its switchboards and rebuilds the domain tree from it. getDomain creates the
 * Room. For each switchboard it gets a board from SwitchBoardFactory by mac and room, and names
 * it. Each converted switch gets its parent set to that board and is added to the board's switch
 * list.
 */
package com.lanvonor.homeautomation.communication;

import com.lanvonor.homeautomation.Room;
import com.lanvonor.homeautomation.Switch;
import com.lanvonor.homeautomation.SwitchBoardAppliances;
import com.lanvonor.homeautomation.SwitchBoardFactory;

import java.util.ArrayList;

public class RoomDTO {
	private String id;
	private String roomname;
	private String type;
	public String key = "room";
	private ArrayList<SwitchBoardDTO> switchboards;

	public Room getDomain() {
		Room room = new Room(this.id);
		room.setType(this.type);
		room.setName(this.roomname);
		// A null switchboards list makes this loop throw NullPointerException.
		for(SwitchBoardDTO s : switchboards) {
			createChildren(s,room);
		}
		return room;
	}
	private void createChildren(SwitchBoardDTO s,Room parent){
		String mac = s.mac;
		SwitchBoardAppliances switchBoard =
				SwitchBoardFactory.getInstance().createUpdateSwitchboard(mac,parent);
		switchBoard.setName(s.name);
		for(SwitchDTO switchDTO: s.switches){
			Switch currentSwitch = switchDTO.getDomain();
			currentSwitch.setParent(switchBoard);
			switchBoard.getSwitches().add(currentSwitch);
		}
	}
}
