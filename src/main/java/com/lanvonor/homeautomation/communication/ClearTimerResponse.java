/*
 * Reply keyed "clearTimerResponse" that reports one timer token back.
 */
package com.lanvonor.homeautomation.communication;

public class ClearTimerResponse {
	public String key = "clearTimerResponse";
	public String timerToken;
}
