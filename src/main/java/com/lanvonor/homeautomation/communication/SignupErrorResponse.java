/*
 * Reply keyed "signupErrorResponse" carrying a message text back to the client.
 */
package com.lanvonor.homeautomation.communication;

public class SignupErrorResponse {	
	public String message;
	public String key = "signupErrorResponse"; 
}
