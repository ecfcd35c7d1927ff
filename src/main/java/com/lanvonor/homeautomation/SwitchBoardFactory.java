/*
 * Creates a board for a MAC, places it in one of the room's four board lists chosen by the MAC
 * suffix, and sets the room as its parent.
 */
package com.lanvonor.homeautomation;

import android.support.annotation.NonNull;

public class SwitchBoardFactory {


    private static final SwitchBoardFactory ourInstance = new SwitchBoardFactory();

    public static SwitchBoardFactory getInstance() {
        return ourInstance;
    }

    @NonNull
    public SwitchBoardAppliances createUpdateSwitchboard(String mac, Room parent) {

        SwitchBoardAppliances switchBoard = new SwitchBoardAppliances(mac);
        // Suffixes are tested in order (curtains, DC lights, locks), and the first match wins; any
        // other MAC goes to the plain switch list. Requires BaseApplication.getContext to return a
        // context.
        if (mac.endsWith(BaseApplication.getContext().getString(R.string.CURTAINS_MAC_ENDS_WITH))) {
            parent.getSwitchBoardsWithCurtains().add(switchBoard);
        } else if (mac.endsWith(BaseApplication.getContext().getString(R.string.DC_2_LIGHTS_ENDS_WITH))) {
            parent.getSwitchBoardsWithDcLights().add(switchBoard);
        } else if (mac.endsWith(BaseApplication.getContext().getString(R.string.LOCK_MAC_ENDS_WITH))) {
            parent.getSwitchBoardsWithLocks().add(switchBoard);
        } else {
            parent.getSwitchBoardsWithSwitches().add(switchBoard);
        }
        switchBoard.setParent(parent);
        return switchBoard;
    }
}
