/*
 * Follow-up record holding a code, description and type, mapped to the Code, Description,
 * FollowUpType and LastEditDateTime columns.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class FollowUpItem extends OnCallItem
{	
    private String Code = null;
    private String Description = null;
    private String Type = null;
	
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
	
	public String getType() {
		return Type;
	}
	
	public void setType(String Type) {
		this.Type = Type;
	}

	@Override
	public ContentValues getContentVals() {
		ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		cv.put("Description", this.getDescription());
		// The type is stored in the FollowUpType column.
		cv.put("FollowUpType", this.getType());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
}
