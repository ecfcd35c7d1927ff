/*
 * Package-private reply keyed "curtainResponse" carrying a single value string.
 */
package com.lanvonor.homeautomation.communication;

class CurtainResponse {
	public String key="curtainResponse";
	public String value;
}
