/*
 * Request keyed "verifyOtpChangePassword" sending user name and OTP for the password change.
 */
package com.lanvonor.homeautomation.communication;

public class OtpVerificationChangePassword {
	public String key = "verifyOtpChangePassword";				
	public String user;
	public String otp;

}
