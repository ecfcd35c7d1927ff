/*
 * One toggle entry, a mac and a value, used in GroupToggle's list.
 */
package com.lanvonor.homeautomation.communication;

public class Toggle {
	    public String mac;
	    public String value;
}
