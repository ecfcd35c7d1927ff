/*
 * Request keyed "groupToggle" sending several mac and value toggles in one message.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;

public class GroupToggle {
    public String key = "groupToggle";
    public String user;
    public String token;
    public ArrayList<Toggle> toggles;
}
