/*
 * Scan reply listing switches for one mac and room id; it has no key field.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

public class ScanResponse {	
	public String mac;
	public ArrayList<SwitchDTO> switches;
	public String roomid;
	
}
