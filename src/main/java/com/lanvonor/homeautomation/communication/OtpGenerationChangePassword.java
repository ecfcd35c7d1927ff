/*
 * Request keyed "generateOtpChangePassword", carrying only the user name, like generateOtp.
 */
package com.lanvonor.homeautomation.communication;

public class OtpGenerationChangePassword {
	public String key = "generateOtpChangePassword";
	public String user;
}
