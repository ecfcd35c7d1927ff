/*
 * Request keyed "verifyOtp" sending a user name and the OTP to check.
 */
package com.lanvonor.homeautomation.communication;

public class OtpVerification {

	public String key = "verifyOtp";
    public	String user;
    public	String otp;
}
