/*
 * Timer record: switch mac and code, time, repeat, state, delay, group id and its timertoken.
 */
package com.lanvonor.homeautomation.communication;

public class Timer {

	public String timertoken;
	public String mac;
	public String code;
	public String time;
	public String repeat;
	public String state;
	public String delay;
	public String groupid;
}
