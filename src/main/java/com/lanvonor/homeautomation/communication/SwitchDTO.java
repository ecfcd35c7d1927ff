/*
 * Carries one switch and turns it into a domain Switch through getDomain.
 */
package com.lanvonor.homeautomation.communication;

import com.lanvonor.homeautomation.Switch;

public class SwitchDTO {
	public String code;
	public String name;
	public String type;
	public String switchtype;
	private String state;
	private String visible;
	private String dim;

	public Switch getDomain(){
		Switch s = new Switch(this.code);
		// Any state other than "0" becomes "1", so "40" maps to "1"; a null state throws.
		String state =(this.state.equals("0"))?"0":"1";
		s.setPrimaryState(state);
		s.setType(type);
		s.setName(name);
		s.setIsVisible(visible);
		// setDim gets the raw state, not the 0/1 value.
		s.setDim(this.state);
		// Null and empty switchtype both end up as the empty string.
		if(switchtype != null && !switchtype.equals("")){
			s.setSwitchType(switchtype);
		}else{
			s.setSwitchType("");
		}
		return s;
	}
}
