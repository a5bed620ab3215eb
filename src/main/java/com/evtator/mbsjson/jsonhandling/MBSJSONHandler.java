/*
 * Base for the JSON import handlers. It holds the context, the in-memory item list, the
 * direct-to-database flag and an optional progress sink. Callers configure it with directToDB and
 * showProgress, then call parseJSON, which hands the work to the subclass's doParseJSON.
 * Subclasses use getInsertHelper for table writes and updateProgress and displayError for
 * feedback.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.objects.OnCallItemList;
import com.evtator.oncall.updateservice.DisplayUpdateProgress;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MBSJSONHandler extends ServerResponse implements DisplayUpdateProgress {
	protected Context _context;
	protected OnCallItemList _theList;
	protected String _lastError;
	/**
	 * False by default, so parsed items go to _theList until directToDB is called before parsing.
	 */
	protected boolean _bDirectToDB;
	
	protected DisplayUpdateProgress _displayUpdates;
	protected int _iUpdateFrequency;
	
	public MBSJSONHandler(Context context) {
		_theList = null;
		_lastError = "";
		_context = null;
		_bDirectToDB = false;
		_displayUpdates = null;
		
		_context = context;
		_theList = new OnCallItemList();
		
		// With 1 as the value, i % 1 is always 0, so a handler that checks it reports every item.
		_iUpdateFrequency = 1;
	}
	
	
	public void directToDB() { _bDirectToDB = true; }
	
	public void showProgress(DisplayUpdateProgress theProgress) {
		_displayUpdates = theProgress;
	}

	@Override
	public void updateProgress(String strProcessing) {
		// With no sink set by showProgress, progress and error text are silently dropped.
		if (_displayUpdates != null)
			_displayUpdates.updateProgress(strProcessing);
	}
	
	@Override
	public void displayError(String strError, String strOverview) {
		if (_displayUpdates != null)
			_displayUpdates.displayError(strError, strOverview);
	}
	
	
	protected abstract boolean doParseJSON(JSONObject json) throws JSONException;
	
	public boolean parseJSON(JSONObject json) throws JSONException {
		return doParseJSON(json);
	}
	
	
	protected String getLastError() { return _lastError; }
	
	
	/**
	 * Each call builds a new helper on the writable database obtained from DBOpenHelper, and the
	 * caller must close it.
	 */
	protected DatabaseUtils.InsertHelper getInsertHelper(String strTableName) {
		final SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
		return new DatabaseUtils.InsertHelper(db, strTableName); 
	}
	

}
