/*
 * Request keyed "login" carrying user name and password, without a token.
 */
package com.lanvonor.homeautomation.communication;

public class Login {
	public String key = "login";	
	public String user;
	public String password;	
}
