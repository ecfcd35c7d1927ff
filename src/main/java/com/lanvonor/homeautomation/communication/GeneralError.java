/*
 * Package-private error message whose key has no default value, so a sender sets it.
 */
package com.lanvonor.homeautomation.communication;

class GeneralError {
		public String key;
		public String errorMessage;
}
