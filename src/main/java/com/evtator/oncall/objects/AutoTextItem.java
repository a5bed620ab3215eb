/*
 * Auto-text record holding a code, text and type. getContentVals maps these to the Code,
 * AutoTextType, Text and LastEditDateTime columns. addToDB sends those values straight to the
 * helper's replace.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class AutoTextItem extends OnCallItem
{
	private String Code = null;
	private String Text = null;
	private String Type = null;
	
	public String getCode() {
		return Code;
	}
	
	public void setCode(String code) {
		Code = code;
	}
	
	public String getText() {
		return Text;
	}
	
	public void setText(String text) {
		Text = text;
	}
	
	public String getType() {
		return Type;
	}
	
	public void setType(String type) {
		Type = type;
	}

	@Override
	public ContentValues getContentVals() {
		ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		cv.put("AutoTextType", this.getType());
		cv.put("Text", this.getText());
		// getLastEditDateTime returns the long storage value kept by OnCallItem.
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}

	/**
	 * Calls replace with the values directly; replace returns -1 on failure, which this turns into
	 * false.
	 */
	@Override
	public boolean addToDB(DatabaseUtils.InsertHelper ih) 
	{
        boolean success = true; 
       
        if (ih.replace(this.getContentVals()) == -1)
            success = false;

        return success;
	}
	
	public String toString()
	{
		// The edit date is printed through its own toString.
		return "AutoTextItem [Code=" + Code + ", Text=" + Text + ", Type=" + Type
				+ ", LastEditDateTime=" + LastEditDateTime + "]";
	}
}
