/*
 * Engineer rating record holding a code and description. getContentVals maps them to the Code,
 * Description and LastEditDateTime columns, and toString prints all three values.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class EngineerRatingItem extends OnCallItem
{	
	private String Code = null;
	private String Description = null;
	
	public String getCode() {
		return Code;
	}
	
	public void setCode(String Code) {
		this.Code = Code;
	}
	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String Description) {
		this.Description = Description;
	}
	
	public String toString() {
		return "EngineerRatingItem [Code=" + Code + ", Description=" + Description
				+ ", LastEditDateTime=" + LastEditDateTime + "]";
	}
	
	@Override
	public ContentValues getContentVals() {
		ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		cv.put("Description", this.getDescription());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
	
}
