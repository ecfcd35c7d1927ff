/*
 * Package-private switchboard data: mac, display name and its switches, read by RoomDTO.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

class SwitchBoardDTO {
	public String mac;
	public ArrayList<SwitchDTO> switches;
	public String name;
}
