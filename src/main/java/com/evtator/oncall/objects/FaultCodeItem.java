/*
 * Fault code record holding a code, description and fault group. getContentVals maps them to the
 * Code, Description, CallFaultGroup and LastEditDateTime columns.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class FaultCodeItem extends OnCallItem
{
	private String Code = null;
      private String Description = null;
      private String FaultGroup = null;
       
	
	public String getCode() {
		return Code;
	}
	
	public void setCode(String code) {
		Code = code;
	}
	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String description) {
		Description = description;
	}
	
	public String getFaultGroup() {
		return FaultGroup;
	}
	
	public void setFaultGroup(String faultGroup) {
		this.FaultGroup = faultGroup;
	}
	
	public String toString() {
		return "FaultCodeItem [Code=" + Code + ", Description=" + Description
				+ ", FaultGroup=" + this.FaultGroup + ", LastEditDateTime="
				+ LastEditDateTime + "]";
	}

	@Override
	public ContentValues getContentVals() 
	{
		ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		cv.put("Description", this.getDescription());
		// The fault group is stored in the CallFaultGroup column.
		cv.put("CallFaultGroup", this.getFaultGroup());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
	
}
