/*
 * Error reply keyed "generateOtpErrorResponse" carrying the message text for OTP generation.
 */
package com.lanvonor.homeautomation.communication;

public class GenerateOtpError {

	public String key = "generateOtpErrorResponse";
	public String errorMessage;
}
