/*
 * Shows one job history record read-only. onCreate finds the six text fields and starts a loader
 * for the row whose _id equals _lRowID. fillData copies the first row of the loaded cursor into
 * those fields. The form is never enabled and shows no menu.
 */
package com.evtator.oncall.tabs.history;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class HistoryDetails extends MBSFragmentActivity_NoSave
{

	// Called when the activity is first created. 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the value is already in place while the base onCreate runs.
		_bIsJob = false;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_detail);
		setRootView(R.id.HistoryDetailRootView);

		displayMenu(false); 
		
		_edtCallNo = (EditText) findViewById(R.id.CallNoData);
		_edtStarted = (EditText) findViewById(R.id.StartedData);
		_edtEngineer = (EditText) findViewById(R.id.EngineerData);
		_edtSystem = (EditText) findViewById(R.id.SystemData);
		_edtRemarks = (EditText) findViewById(R.id.RemarksData);
		_edtActionTaken = (EditText) findViewById(R.id.ActionTakenData);
		
		// The selection argument binds _lRowID to the _id placeholder, so at most one row matches.
		initLoader(0, DataModule.JobHistory.Uri, _strColumns, "_id = ?", new String[] { Long.toString(_lRowID) }, null);
		
	}
		
	@Override
	protected void fillData(int loader, Cursor data)
	{
		String strCallNo;
		String strStarted;
		String strEngineer;
		String strSystem;
		String strRemarks;
		String strActionTaken;
		
		if( data != null && data.moveToFirst() ) {
			
			// Call and action numbers are joined with a slash, e.g. 1234 and 2 give 1234/2.
			strCallNo = MBSCursorHelper.getString(data, "CallNumber") + "/" + MBSCursorHelper.getString(data, "CallActionNumber");
			strStarted = MBSCursorHelper.getDateTimeAsString(data, "StartedDateTime");
			strEngineer = MBSCursorHelper.getString(data, "Engineer");
			strSystem = MBSCursorHelper.getString(data, "SystemDescription");
			strRemarks = MBSCursorHelper.getString(data, "JobDesc");
			strActionTaken = MBSCursorHelper.getString(data, "EngDesc");
		} else {
			// A null or empty cursor blanks every field.
			strCallNo = "";
			strStarted = "";
			strEngineer = "";
			strSystem = "";
			strRemarks = "";
			strActionTaken = "";
		}
		
		_edtCallNo.setText(strCallNo);
		_edtStarted.setText(strStarted);
		_edtEngineer.setText(strEngineer);
		_edtSystem.setText(strSystem);
		_edtRemarks.setText(strRemarks);
		_edtActionTaken.setText(strActionTaken);
	}
	
	/**
	 * Nothing to toggle, since checkFormEnabled always reports the form as disabled.
	 */
	@Override
	protected void enableForm(boolean bEnable)
	{
	}

	@Override
	public boolean checkFormEnabled()
	{
		return false;
	}
	
	EditText _edtCallNo;
	EditText _edtStarted;
	EditText _edtEngineer;
	EditText _edtSystem;
	EditText _edtRemarks;
	EditText _edtActionTaken;
	
    /**
     * Projection for the loader: "_id" plus seven data columns that fill six fields, with
     * CallNumber and CallActionNumber sharing one.
     */
    private final String[] _strColumns = new String[] {
		"_id",
		"CallNumber",
		"CallActionNumber",
		"StartedDateTime",
		"Engineer",
        "SystemDescription",
        "JobDesc",
        "EngDesc"
	};
}
