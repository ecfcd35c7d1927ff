/*
 * Holds a named group of switches, each identified by a mac and code pair, together with the
 * group's timers. The constructor keeps a given id, or makes a random UUID when it is null or
 * empty, as for a newly added group. Both lists are created on first access, so their getters
 * never return null.
 */
package com.lanvonor.homeautomation.communication;

import java.util.ArrayList;
import java.util.UUID;

public class Group {	
	private String id;
    private  long idForDragSort;
	private String name;
	private ArrayList<SwitchIdentity> switchesList;
	private ArrayList<Timer> timers;

	public Group(String id) {
		super();
		if(id == null || id.isEmpty()){
			//a new group is being added.
			this.id = UUID.randomUUID().toString();
		}
		else{
			this.id = id;
		}
	}
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public ArrayList<SwitchIdentity> getSwitchesList() {
		if(switchesList==null){
			switchesList = new ArrayList<SwitchIdentity>();
		}
        return switchesList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIdForDragSort() {
        return idForDragSort;
    }

	/**
	 * Checks each entry in order, needing both code and mac to match; returns null when none does.
	 */
	public SwitchIdentity getSwitchIdentity(String mac,String code){
		for(SwitchIdentity currentSwitchIdentity:getSwitchesList()){
			if(currentSwitchIdentity.code.equals(code) && currentSwitchIdentity.mac.equals(mac)){
				return currentSwitchIdentity;
			}
		}
		return null;
	}



	public ArrayList<Timer> getTimers() {
		if(timers ==null){
			timers = new ArrayList<Timer>();
		}
		return timers;
	}
}
