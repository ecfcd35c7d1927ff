/*
 * Request keyed "clearTimer" naming one timer by timertoken, with user credentials.
 */
package com.lanvonor.homeautomation.communication;

public class ClearTimer {
	public String key = "clearTimer";
	public String user;
	public String token;
	public String timertoken;	
}
