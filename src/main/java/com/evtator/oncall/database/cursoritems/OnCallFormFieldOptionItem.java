/*
 * Represents one selectable option of a form field, linked to the field row through
 * OnCallFormFieldID, and stores it through the field-options content provider. It can be read from
 * a cursor row or built empty and filled through the setters.
 */
package com.evtator.oncall.database.cursoritems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldOptionsContentProvider;

public class OnCallFormFieldOptionItem extends MBSCursorItem {

	/**
	 * Holds the OnCallFormFieldID column value, the link to the owning field row.
	 */
	private int _OnCallFordFieldID = 0;
	private String _Caption = null;
	
	public OnCallFormFieldOptionItem() {
		super();
	}

	public OnCallFormFieldOptionItem(Cursor pCursor) {
		super(pCursor);
		_OnCallFordFieldID = MBSCursorHelper.getInt(pCursor, "OnCallFormFieldID");
		_Caption = MBSCursorHelper.getString(pCursor, "Caption");
	}

	public int getOnCallFordFieldID() {
		return _OnCallFordFieldID;
	}

	public void setOnCallFordFieldID(int pOnCallFordFieldID) {
		this._OnCallFordFieldID = pOnCallFordFieldID;
	}

	public String getCaption() {
		return _Caption;
	}

	public void setCaption(String _Caption) {
		this._Caption = _Caption;
	}

	@Override
	public Uri insertToDB(Context pContext) {
		ContentValues cv = new ContentValues();
		// Only the field link and the caption are written; the row id is left to the insert.
		cv.put("OnCallFormFieldID", getOnCallFordFieldID());
		cv.put("Caption", getCaption());
		Uri uri = pContext.getContentResolver().insert(OnCallFormFieldOptionsContentProvider.URIS.CONTENT_URI, cv);
		return uri;
	}
	
}
