/*
 * Request keyed "signup" carrying the new user name and password.
 */
package com.lanvonor.homeautomation.communication;

public class Signup {
	public String key = "signup";
		public String user;		
	public String password;
}
