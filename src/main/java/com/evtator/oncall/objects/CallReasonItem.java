/*
 * Call-reason record holding a code and text; it maps them to the Code, Description and
 * LastEditDateTime columns for the base class to store.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class CallReasonItem extends OnCallItem
{
	private String Code = null;
	private String Text = null;
	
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

	@Override
	public ContentValues getContentVals() {
		ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		// The text is stored in the Description column, not a Text column.
		cv.put("Description", this.getText());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}

}
