/*
 * Request keyed "updatetimers" sending a list of timers with user credentials.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

public class UpdateTimers {
	public String key = "updatetimers";
	public String user;
	public String token;
	public ArrayList<Timer> timers;
}
