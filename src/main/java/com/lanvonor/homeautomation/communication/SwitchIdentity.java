/*
 * Fixed mac and code pair naming one switch, matched by Group.getSwitchIdentity.
 */
package com.lanvonor.homeautomation.communication;

public class SwitchIdentity {
	public final String mac;
	public final String code;
	public SwitchIdentity(String mac,String code){
		this.mac = mac;
		this.code = code;
	}
}
