package com.lanvonor.homeautomation;

import android.support.annotation.NonNull;

import com.lanvonor.homeautomation.communication.SwitchDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A switchboard identified by its MAC, which is also used as its first name.
 */
public class SwitchBoardAppliances extends BasicInfo {

    private String mac;
    private ArrayList<Switch> switches;

    public SwitchBoardAppliances(String mac) {
        setMac(mac);
        setName(mac);
        switches = new ArrayList<>();
    }

    /**
     * Deep copy: each switch is copied and re-parented to the new board, so changes to the copy
     * leave the source boards untouched.
     */
    public SwitchBoardAppliances(SwitchBoardAppliances switchBoardAppliances) {
        this.setName(switchBoardAppliances.getName());
        this.setMac(switchBoardAppliances.getMac());
        this.setIdForDragSort(switchBoardAppliances.getIdForDragSort());
        List<Switch> switches = switchBoardAppliances.getSwitches();
        for (Switch aSwitch : switches) {
            Switch aSwitch1 = new Switch(aSwitch);
            aSwitch1.setParent(this);
            this.getSwitches().add(aSwitch1);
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

    private void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Each new switch is added both to this board and to the global switch list in AutomationData.
     */
    public void addSwitchSet(List<SwitchDTO> switchesETC) {
        AutomationData automationData = CentralDataManager.FetchAutomationData();
        for (SwitchDTO switchesDTO : switchesETC) {
            Switch aSwitch = addDefaultSwitch(switchesDTO);
            automationData.getSwitches().add(aSwitch);
        }
    }

    @NonNull
    private Switch addDefaultSwitch(SwitchDTO switchesDTO) {

        // The DTO name is passed as the primary code, which is then overwritten by the DTO code.
        Switch aSwitch = new Switch(switchesDTO.name);
        aSwitch.setName(switchesDTO.name);
        aSwitch.setSwitchType(switchesDTO.switchtype);
        aSwitch.setPrimaryCode(switchesDTO.code);
        // New switches always start in state "0" (off).
        aSwitch.setPrimaryState("0");
        aSwitch.setType(switchesDTO.type);
        switches.add(aSwitch);
        aSwitch.setParent(this);
        return aSwitch;
    }
}
