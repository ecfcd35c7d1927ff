/*
 * Reply keyed "signupResponse" carrying a message text back to the client.
 */
package com.lanvonor.homeautomation.communication;

public class SignupResponse {		
	public String message;
	public String key = "signupResponse";
}
