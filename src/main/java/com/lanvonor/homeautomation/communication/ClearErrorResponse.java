/*
 * Reply keyed "clearErrorResponse" that carries an error message text.
 */
package com.lanvonor.homeautomation.communication;

public class ClearErrorResponse {
	public String key = "clearErrorResponse";		
	public String errorMessage;
}
