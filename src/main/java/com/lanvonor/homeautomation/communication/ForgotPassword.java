/*
 * Request keyed "forgotPassword" carrying only the user name, no token.
 */
package com.lanvonor.homeautomation.communication;

public class ForgotPassword {
	public String key ="forgotPassword";
	public String user;
}
