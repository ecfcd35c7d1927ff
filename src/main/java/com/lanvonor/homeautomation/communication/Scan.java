/*
 * Request keyed "scan" giving a board's mac and type, plus a room id and name.
 */
package com.lanvonor.homeautomation.communication;

public class Scan {

	public String key = "scan";
	public String user;
	public String token;
	public String type;
	public String mac;
	public String roomname;
	public String roomid;
}
