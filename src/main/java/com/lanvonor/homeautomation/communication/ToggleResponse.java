/*
 * Toggle reply with a value; its key has no default value, unlike most requests here.
 */
package com.lanvonor.homeautomation.communication;

public class ToggleResponse {
	public String key;
	public String value;
}
