/*
 * Request keyed "generateOtp" that asks for an OTP by user name alone.
 */
package com.lanvonor.homeautomation.communication;

public class OtpGeneration {

	public String key = "generateOtp";
	public String user;
}
