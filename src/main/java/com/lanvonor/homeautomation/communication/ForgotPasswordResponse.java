/*
 * Reply keyed "forgotPasswordResponse" carrying one response string to the client.
 */
package com.lanvonor.homeautomation.communication;

public class ForgotPasswordResponse {			
	public String response;
	public String key = "forgotPasswordResponse";
}
