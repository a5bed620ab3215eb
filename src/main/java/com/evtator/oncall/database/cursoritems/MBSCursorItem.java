/*
 * Base for row objects: it holds a row's "_id", read from a cursor's current position or set by
 * hand, and makes every subclass supply its own insert.
 */
package com.evtator.oncall.database.cursoritems;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;

public abstract class MBSCursorItem {
	protected int ID;
	
	public MBSCursorItem() {
		
	}
	public MBSCursorItem(Cursor pCursor) {
		ID = MBSCursorHelper.getInt(pCursor, "_id");
	}
	
	/**
	 * Each subclass builds its own ContentValues and chooses the content URI that receives it.
	 */
	public abstract Uri insertToDB(Context pContext);

	public int getID() {
		return ID;
	}

	public void setID(int pID) {
		ID = pID;
	}
	
}
