/*
 * Request keyed "begin" carrying the user and the session token.
 */
package com.lanvonor.homeautomation.communication;

public class Begin {
	public String key = "begin";
	public String token;
	public String user;
}
