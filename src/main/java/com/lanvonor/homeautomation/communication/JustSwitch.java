/*
 * Flat switch description for updates; isVisible is the string "0" unless set.
 */
package com.lanvonor.homeautomation.communication;

public class JustSwitch {
	public String isVisible = "0";
	public String mac;
	public String primaryState;		
	public String primaryCode;
	public String type;
	public String name;
}
