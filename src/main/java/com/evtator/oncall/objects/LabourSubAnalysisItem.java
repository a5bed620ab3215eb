/*
 * Labour sub-analysis record holding a code and description; it maps them to the Code, Description
 * and LastEditDateTime columns so OnCallItem can write them with replace.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class LabourSubAnalysisItem extends OnCallItem 
{	
	private String Code = null;
    private String Description = null; 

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

	@Override
	public ContentValues getContentVals() {
        ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		cv.put("Description", this.getDescription());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
}
