/*
 * Request keyed "toggle" sending one value to one switchboard mac.
 */
package com.lanvonor.homeautomation.communication;

public class SendToggle {		
	public String key = "toggle";
	public String user;
	public String token;		
	public String mac;
	public String value;
}
