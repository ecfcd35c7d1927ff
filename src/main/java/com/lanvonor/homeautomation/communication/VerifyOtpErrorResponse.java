/*
 * Reply keyed "verifyOtpErrorResponse"; its text sits in errorResponse, not errorMessage.
 */
package com.lanvonor.homeautomation.communication;

public class VerifyOtpErrorResponse {

	public String key = "verifyOtpErrorResponse";
	public String errorResponse;
}
