/*
 * Holds one switch on a board: its codes, its on/off state as the string "0" or "1", a visibility
 * flag, a dim level and a lazily created timer list. The parent, set through BasicInfo, is cast to
 * SwitchBoardAppliances by UpdateParent and by the adapter.
 */
package com.lanvonor.homeautomation;

import com.lanvonor.homeautomation.communication.Timer;

import java.util.ArrayList;

public class Switch extends BasicInfo {

    private String type;
    private String primaryCode;
    private String primaryState;
    /**
     * Defaults to "1"; the adapter shows only switches whose value is exactly "1".
     */
    private String isVisible = "1";
    /**
     * Stored as a decimal string; the regulator dialog sets it in the range 0 to 4.
     */
    private String dim = "0";
    private ArrayList<Timer> timers;
    private String switchType;
    public Switch(String primaryCode) {
        this.primaryCode = primaryCode;
    }

    /**
     * Copies visibility, type, state, drag id, name and code. Dim, switch type, timers and parent
     * are not copied, so the copy starts at dim "0" with a null switch type.
     */
    public Switch(Switch aSwitch) {
        this.setIsVisible(aSwitch.getIsVisible());
        this.setType(aSwitch.getType());
        this.setPrimaryState(aSwitch.getPrimaryState());
        this.setIdForDragSort(aSwitch.getIdForDragSort());
        this.setName(aSwitch.getName());
        this.setPrimaryCode(aSwitch.getPrimaryCode());
    }

    public String getDim() {
        return dim;
    }

    public String getDimPercentage() {
        // Integer.valueOf throws NumberFormatException if dim is not a plain integer string.
        return String.valueOf(getPercentage(Integer.valueOf(dim)));
    }

    public void setDim(String dim) {
        this.dim = dim;
    }

    /**
     * Appends to the parent's list, which must be a SwitchBoardAppliances or the cast throws
     * ClassCastException.
     */
    public static void UpdateParent(Switch aSwitch) {
        SwitchBoardAppliances parent = (SwitchBoardAppliances) aSwitch.getParent();
        parent.getSwitches().add(aSwitch);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrimaryCode() {
        return primaryCode;
    }

    public void setPrimaryCode(String primaryCode) {
        this.primaryCode = primaryCode;
    }

    public String getPrimaryState() {
        return primaryState;
    }

    public void setPrimaryState(String primaryState) {
        this.primaryState = primaryState;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public ArrayList<Timer> getTimers() {
        if (timers == null) {
            timers = new ArrayList<Timer>();
        }
        return timers;
    }

    public void setTimers(ArrayList<Timer> timers) {
        this.timers = timers;
    }

    public String getSwitchType() {
        return switchType;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }

    public static int getPercentage(int dimValue) {
        if (dimValue == 0)
            return 0;
        else {
            // Each of the four steps is 25 percent: 1 gives 25, 3 gives 75 and 4 gives 100.
            double v = (dimValue / 4.0) * 100;
            return (int) v;
        }
    }

}
