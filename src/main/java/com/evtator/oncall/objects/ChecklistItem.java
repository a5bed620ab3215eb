/*
 * Checklist record holding a code, description and code type. getContentVals maps them to the
 * ChecklistCode, Description, ChecklistCodeType and LastEditDateTime columns. A blank code type is
 * stored as "S".
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class ChecklistItem extends OnCallItem
{
	  private String Code = null;
      private String Description = null;
      private String CodeType = null;
      
      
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
	
	public String getCodeType() {
		// setCodeType must be called with a non-null value before this, since trim on the initial
		// null throws. A blank or whitespace-only type is replaced by "S" and written back to the
		// field.
		if (this.CodeType.trim().equals(""))
			this.CodeType = "S";
		return CodeType;
	}
	
	public void setCodeType(String codeType) {
		CodeType = codeType;
	}

	public String toString() {
		// Reads the field directly, so it shows the type as set, not the "S" default that the
		// getter applies.
		return "ChecklistItem [Code=" + Code + ", Description=" + Description
				+ ", CodeType=" + this.CodeType + ", LastEditDateTime="
				+ LastEditDateTime + "]";
	}

	@Override
	public ContentValues getContentVals() 
	{
		ContentValues cv = new ContentValues();
		cv.put("ChecklistCode", this.getCode());
		cv.put("Description", this.getDescription());
		// Going through the getter means a blank type reaches the database as "S".
		cv.put("ChecklistCodeType", this.getCodeType());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
	
}
