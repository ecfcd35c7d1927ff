/*
 * Reply keyed "setTimerResponse" returning one Timer object to the client.
 */
package com.lanvonor.homeautomation.communication;

public class SetTimerResponse {
	public String key = "setTimerResponse";	
	public Timer timer;
}
