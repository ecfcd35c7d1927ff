/*
 * Request keyed "settimer" wrapping one Timer with the user's session credentials.
 */
package com.lanvonor.homeautomation.communication;

public class NewTimer {
	public String key = "settimer";
	public String user;
	public String token;
	public Timer timer;
}
