/*
 * Models a board identified by its MAC, with the MAC also used as its initial name, and owns the
 * board's Switch children. The copy constructor copies every switch and sets the new board as
 * their parent. addSwitchSet builds switches from DTOs and registers each one both in this board
 * and in the shared switch list from CentralDataManager.
 */
package com.lanvonor.homeautomation;

import android.support.annotation.NonNull;

import com.lanvonor.homeautomation.communication.SwitchDTO;

import java.util.ArrayList;
import java.util.List;

public class SwitchBoardAppliances extends BasicInfo {

    private String mac;
    private ArrayList<Switch> switches;

    public SwitchBoardAppliances(String mac) {
        setMac(mac);
        setName(mac);
        switches = new ArrayList<>();
    }

    /**
     * Leaves the field null so that getSwitches creates the list on first use.
     */
    public SwitchBoardAppliances(SwitchBoardAppliances switchBoardAppliances) {
        this.setName(switchBoardAppliances.getName());
        this.setMac(switchBoardAppliances.getMac());
        this.setIdForDragSort(switchBoardAppliances.getIdForDragSort());
        List<Switch> switches = switchBoardAppliances.getSwitches();
        for (Switch aSwitch : switches) {
            Switch copy = new Switch(aSwitch);
            copy.setParent(this);
            this.getSwitches().add(copy);
        }
    }

    public ArrayList<Switch> getSwitches() {
        if (switches == null) {
            switches = new ArrayList<>();
        }

        return switches;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Private, so the MAC can be set only during construction.
     */
    private void setMac(String mac) {
        this.mac = mac;
    }

    public void addSwitchSet(List<SwitchDTO> switchDTOs) {
        AutomationData automationData = CentralDataManager.FetchAutomationData();
        for (SwitchDTO switchDTO : switchDTOs) {
            Switch aSwitch = addDefaultSwitch(switchDTO);
            automationData.getSwitches().add(aSwitch);
        }
    }

    @NonNull
    private Switch addDefaultSwitch(SwitchDTO switchDTO) {

        // The DTO name is passed as the primary code, which is then overwritten by the DTO code.
        Switch aSwitch = new Switch(switchDTO.name);
        aSwitch.setName(switchDTO.name);
        aSwitch.setSwitchType(switchDTO.switchtype);
        aSwitch.setPrimaryCode(switchDTO.code);
        // New switches start in the off state.
        aSwitch.setPrimaryState("0");
        aSwitch.setType(switchDTO.type);
        switches.add(aSwitch);
        // The parent is set after the switch joins this board's list; both steps are needed for
        // the adapter's cast to SwitchBoardAppliances.
        aSwitch.setParent(this);
        return aSwitch;
    }
}
