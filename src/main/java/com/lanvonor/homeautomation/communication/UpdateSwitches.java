/*
 * Request keyed "updateSwitches" sending a list of JustSwitch entries with credentials.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

public class UpdateSwitches {
	public String key = "updateSwitches";	
	public String user;
	public String token;
	public ArrayList<JustSwitch> switchesObject;
}
