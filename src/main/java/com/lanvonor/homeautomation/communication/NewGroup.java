/*
 * Request keyed "newGroup" wrapping one Group with the user's session credentials.
 */
package com.lanvonor.homeautomation.communication;

public class NewGroup {
	public String key = "newGroup";
    public String user;
	public String token;
	public Group group;
}
