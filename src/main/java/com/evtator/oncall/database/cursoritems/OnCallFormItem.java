/*
 * Describes one form belonging to a job, with a name and sequence, read from a cursor row, since
 * no no-argument constructor is declared. insertToDB writes the job link and form name through the
 * forms content provider.
 */
package com.evtator.oncall.database.cursoritems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormsContentProvider;

public class OnCallFormItem extends MBSCursorItem {

	private int JobID = 0;
	private String FormName = null;
	/**
	 * Read from the cursor and returned by getSequence, but it has no setter and insertToDB does
	 * not write it, so an inserted form gets no Sequence value from this item.
	 */
	private int Sequence = 0;
	
	public OnCallFormItem(Cursor pCursor) {
		super(pCursor);
		this.JobID = MBSCursorHelper.getInt(pCursor, "JobID");
		this.FormName = MBSCursorHelper.getString(pCursor, "FormName");
		this.Sequence = MBSCursorHelper.getInt(pCursor, "Sequence");
	}

	public int getJobID() {
		return JobID;
	}

	public void setJobID(int pJobID) {
		this.JobID = pJobID;
	}

	public String getFormName() {
		return FormName;
	}

	public void setFormName(String pFormName) {
		this.FormName = pFormName;
	}

	public int getSequence() {
		return Sequence;
	}

	@Override
	public Uri insertToDB(Context pContext) {
		ContentValues cv = new ContentValues();
		cv.put("JobID", getJobID());
		cv.put("FormName", getFormName());
		Uri uri = pContext.getContentResolver().insert(OnCallFormsContentProvider.URIS.CONTENT_URI, cv);
		return uri;
	}
}
