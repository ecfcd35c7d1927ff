/*
 * Request keyed "deleteGroup" naming one group by id, with user credentials.
 */
package com.lanvonor.homeautomation.communication;

public class DeleteGroup {
	public String key = "deleteGroup";
	public String user;
	public String token;
	public String groupid;
}
