/*
 * Lists the four kinds of click action.
 */
package com.lanvonor.homeautomation;

enum ClickType {
    ON, OFF, BRIGHTNESS, AMBIANCE
}
