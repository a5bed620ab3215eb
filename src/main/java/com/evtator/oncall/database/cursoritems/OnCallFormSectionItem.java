/*
 * Describes one numbered, captioned section of a form, linked by FormID. It is read from a cursor
 * row or built empty and filled through the setters, and insertToDB writes the form link, number
 * and caption through the form-sections content provider.
 */
package com.evtator.oncall.database.cursoritems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormSectionsContentProvider;

public class OnCallFormSectionItem extends MBSCursorItem {

	private int _FormID = 0;
	private int _SectionNo = 0;
	private String _Caption = null;
	
	public OnCallFormSectionItem() {
		super();
	}
	public OnCallFormSectionItem(Cursor pCursor) {
		super(pCursor);
		_FormID = MBSCursorHelper.getInt(pCursor, "FormID");
		_SectionNo = MBSCursorHelper.getInt(pCursor, "SectionNo");
		_Caption = MBSCursorHelper.getString(pCursor, "Caption");
	}

	public int getFormID() {
		return _FormID;
	}

	public void setFormID(int _FormID) {
		this._FormID = _FormID;
	}

	public int getSectionNo() {
		return _SectionNo;
	}

	public void setSectionNo(int _SectionNo) {
		this._SectionNo = _SectionNo;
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
		cv.put("FormID", getFormID());
		cv.put("SectionNo", getSectionNo());
		cv.put("Caption", getCaption());
		// The row id is not put into the values, so the new row's id does not come from this item.
		Uri uri = pContext.getContentResolver().insert(OnCallFormSectionsContentProvider.URIS.CONTENT_URI, cv);
		return uri;
	}
}
