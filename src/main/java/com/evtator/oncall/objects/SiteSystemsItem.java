/*
 * Stores every system that belongs to one site as one unit. Each SystemItem builds its own row of
 * site ID, system number, description and edit time. The outer item adds none of its own columns.
 * Its addToDB writes each system's row inside a single database transaction, so either the whole
 * list is kept or none of it is.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.DBOpenHelper;

import java.util.ArrayList;

public class SiteSystemsItem extends OnCallItem {

	/**
	 * Static nested, so system rows can be built without an outer SiteSystemsItem and then added
	 * through getLstSystems.
	 */
	public static class SystemItem extends OnCallItem {
		private int _sysNo;
		private String _sysDesc;
		private String _siteId;
		
		public int getSysNo() {
			return _sysNo;
		}
		
		public void setSysNo(int pSysNo) {
			_sysNo = pSysNo;
		}
		
		public String getSysDesc() {
			return _sysDesc;
		}
		
		public void setSysDesc(String pSysDesc) {
			_sysDesc = pSysDesc;
		}
		
		public String getSiteId() {
			return _siteId;
		}
		
		public void setSiteId(String pSiteId) {
			_siteId = pSiteId;
		}
		
		@Override
		public ContentValues getContentVals() {
			ContentValues vals = new ContentValues();
			vals.put("SiteID",getSiteId());
			vals.put("SystemNo",getSysNo());
			vals.put("SystemDescription",getSysDesc());
			vals.put("LastEditDateTime",getLastEditDateTime());
			return vals;
		}
	}
	
	private String _ID;	
	/**
	 * Starts empty and is handed out live by getLstSystems, which is the only way rows are added.
	 */
	private ArrayList<SystemItem> _lstSystems = new ArrayList<SystemItem>();
	
	public String getID() {
		return _ID;
	}
	
	public void setID(String pID) {
		_ID = pID;
	}	
	
	public ArrayList<SystemItem> getLstSystems() {
		return _lstSystems;
	}
	
	@Override
	public ContentValues getContentVals() {
		//Not used		
		return null;
	}

	@Override
	public boolean addToDB(DatabaseUtils.InsertHelper pInsertHelper) {

		SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
		// The transaction opens on the shared helper's writable database before any row is
		// written, so all the replaces commit or roll back together.
		db.beginTransaction();
		boolean retval = true;

		try {
			for (SystemItem system : _lstSystems) {
				// replace returns -1 on failure; the first failure stops the loop, which leaves
				// the transaction unmarked so endTransaction rolls back earlier rows too.
				if (!(pInsertHelper.replace(system.getContentVals()) != -1)) {
					retval = false;
					break;
				}
			}

			// With an empty list the loop never fails, so an empty transaction commits and true is
			// returned.
			if (retval)
				db.setTransactionSuccessful();
		} finally {
			// Runs even when replace throws, so the transaction is always closed.
			db.endTransaction();
		}
		
		return retval;
	}
}
