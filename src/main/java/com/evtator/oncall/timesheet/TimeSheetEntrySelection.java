/*
 * Shows one engineer's timesheet for one shift and lists its entries. Depending on the timesheet's
 * State, the user can add, open or delete entries, complete, rework or send the timesheet, or
 * delete the whole timesheet. onCreate reads the shift, engineer and default call values from the
 * intent, loads the timesheet and configuration, and binds the entry list. onResume reloads both
 * the timesheet and the list cursor, so changes saved in TimeSheetEntryEdit appear on return.
 * UpdateUIBits derives label text and menu visibility from State. Completing saves either directly
 * or after signature capture in onActivityResult; both paths then generate the mobile transaction
 * and return the new State to the caller.
 */
package com.evtator.oncall.timesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.generation.TimeSheetSONGeneration;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.SignatureCaptureForm;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.TimeSheetStore;

import java.util.ArrayList;

public class TimeSheetEntrySelection extends MBSThemedActivity
{
	private TextView lblTimeSheet;
	private TextView lblOfficeComments, lblOfficeCommentsLabel;
	private TextView lblDuration;
	private TextView lblUnallocated;
	private TextView lblAllocated;
	private MBSListView lstTimeSheetEntries;
	private TimeSheetEntrySelectionRowAdapter mAdapter;
	/**
	 * Cursor currently behind mAdapter, kept so loadCursor can close it once a replacement has
	 * been bound.
	 */
	private Cursor mListCursor;
	/**
	 * Request code that onActivityResult matches to recognise the signature capture result.
	 */
	static final int REQ_GET_SIG = 5;
	ConfigurationStore.Configuration mConfig;
	ConfigurationStore mConfigurationStore;
	private TimeSheetStore mTimeSheetStore;
	private TimeSheetStore.TimeSheet mTimeSheet;
	TextView lblReadOnly;
	private TextView tvTotalExpense;
	String mEngineer;
	MBSDateTime mShift;
	String mState;
	String mDefaultCallNo;
	String mDefaultCallActionNo;

	@Override
	protected void onResume()
	{		
		super.onResume();
		// Runs on every resume, including straight after onCreate, because totals and State may
		// have changed while another activity was in front.
		mTimeSheet = mTimeSheetStore.getTimeSheet(mEngineer, mShift);
		loadCursor();
		UpdateUIBits();		
	}
	
	/**
	 * These stay null until onCreateOptionsMenu runs; UpdateUIBits checks btnReworkTimeSheet and
	 * skips all menu visibility changes until then.
	 */
	MenuItem btnReworkTimeSheet = null;
	MenuItem btnCompleteTimeSheet = null;
	MenuItem btnSend = null;
	MenuItem btnAddTimeSheetEntry = null;
	MenuItem btnDeleteTimeSheet = null;
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		//Re-work Complete New
		getMenuInflater().inflate(R.menu.timesheet_entries_menu, menu);
		btnReworkTimeSheet = menu.findItem(R.id.mniReworkTimeSheet);
		btnCompleteTimeSheet = menu.findItem(R.id.mniCompleteTimeSheet);
		btnSend = menu.findItem(R.id.mniSend);
		btnAddTimeSheetEntry	= menu.findItem(R.id.mniAddTimeSheetEntry);
		btnDeleteTimeSheet = menu.findItem(R.id.mniDeleteTimeSheet);
		
		// The first UpdateUIBits call from onCreate ran before these items existed, so visibility
		// is applied again here.
		UpdateUIBits();
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent it;
		switch (item.getItemId())
		{
		
		case  R.id.mniCompleteTimeSheet:
			//Check If there are entries
			if ((lstTimeSheetEntries.getListView().getCount() > 0) && ((mTimeSheet.State.compareTo("N") == 0) || (mTimeSheet.State.compareTo("R") == 0)))
			{
				if (mConfig.TimeSheetSignatureRequired)
				{
					// The state change is deferred to onActivityResult and happens only if a
					// signature comes back.
					TakeSignature();
				}
				else
				{
					mTimeSheet.State = "C";
					mTimeSheetStore.saveTimeSheet(mTimeSheet);
					ArrayList<TimeSheetStore.TimeSheetEntry> tses = mTimeSheetStore.getTimeSheetEntries(mTimeSheet.EngineerCode, mTimeSheet.ShiftStart);
					TimeSheetSONGeneration tsgen = new TimeSheetSONGeneration(this);
					// Same save, generate and return sequence as in onActivityResult, without
					// storing a signature.
					tsgen.CreateAndAddUnlinkMobileTransaction(mTimeSheet, tses);
					
					Intent data = new Intent();
					// The caller receives RESULT_OK with the new State ("C") under the key
					// "State".
					data.putExtra("State", mTimeSheet.State);
					setResult(RESULT_OK, data);		
					finish();
				}
			}
			break;
			
		case R.id.mniReworkTimeSheet:
			// Rework only applies to a completed timesheet; "R" is then treated like "N" for
			// adding entries and completing again.
			if (mTimeSheet.State.compareTo("C") == 0)
			{
				mTimeSheet.State = "R";
				mTimeSheetStore.saveTimeSheet(mTimeSheet);
				
				Intent data = new Intent();
				data.putExtra("State", mTimeSheet.State);
				setResult(RESULT_OK, data);		
				finish();
			}
			break;
		
		case R.id.mniSend:
			//Create SON records for the timesheet's entries
			ArrayList<TimeSheetStore.TimeSheetEntry> tses = mTimeSheetStore.getTimeSheetEntries(mTimeSheet.EngineerCode, mTimeSheet.ShiftStart);
			// Resends a completed timesheet by rebuilding the transaction from the current
			// entries, without changing State or leaving the screen.
			TimeSheetSONGeneration tsgen = new TimeSheetSONGeneration(this);
			tsgen.CreateAndAddUnlinkMobileTransaction(mTimeSheet, tses);
			break;
			
		case R.id.mniAddTimeSheetEntry:
			if ((mTimeSheet.State.compareTo("N") == 0) || (mTimeSheet.State.compareTo("R") == 0))
			{
				it = new Intent(this, TimeSheetEntryEdit.class);
				it.putExtra("shift", mShift.toDBStorageVal());
				it.putExtra("engineer", mEngineer);
				// This add path passes "0" as the entry id, while a list click passes the row's
				// _id; only this path passes the default call and call action numbers.
				it.putExtra("entryid", "0");
				it.putExtra("state", mState);
				it.putExtra("defaultCallNo", mDefaultCallNo);
				it.putExtra("defaultCallActionNo", mDefaultCallActionNo);
				startActivity(it);
			}
			break;
			
		case R.id.mniDeleteTimeSheet:
			deleteTimeSheet();
			break;
		default:
			break;
		}
		return true;
	}
	
	private void deleteTimeSheet()
	{

		// On Yes the timesheet is deleted through the store and the activity finishes without
		// setting a result; on No nothing changes.
		AlertDialog alertDialog = new AlertDialog.Builder(TimeSheetEntrySelection.this).create();
		alertDialog.setTitle("Confirmation");
		alertDialog.setMessage("Okay To TimeSheet " + mTimeSheet.ShiftStart.toDisplayDateTime() + "?");
    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			mTimeSheetStore.delete(mTimeSheet);
    	    	TimeSheetEntrySelection.this.finish();
    		}});
    	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {			
    		}});
    	alertDialog.show();
		
	}
	
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.timesheet_entry_selection);
		
		Bundle extras;
    	extras = getIntent().getExtras();
    	mShift = new MBSDateTime(extras.getLong("shift"));
    	mEngineer = extras.getString("engineer");
    	String officecomments = extras.getString("officecomments");    	
    	mState = extras.getString("state");
    	mDefaultCallNo = extras.getString("defaultCallNo");
    	mDefaultCallActionNo = extras.getString("defaultCallActionNo");
    	
    	mTimeSheetStore = new TimeSheetStore(this);
		mTimeSheet = mTimeSheetStore.getTimeSheet(mEngineer, mShift);
    	tvTotalExpense = (TextView)findViewById(R.id.tvTotalExpenses);    	
		lstTimeSheetEntries = (MBSListView) findViewById(R.id.TimeSheet_Entries);
		lblTimeSheet = (TextView) findViewById(R.id.lblTimeSheet);
		lblOfficeComments = (TextView) findViewById(R.id.lblOfficeComments);
		lblOfficeCommentsLabel = (TextView) findViewById(R.id.lblOfficeCommentsLabel);
		lblReadOnly = (TextView) findViewById(R.id.lblReadOnly);
		
		lblTimeSheet.setText(mShift.toDisplayDateTime());
		lblOfficeComments.setText(officecomments);
		// With no office comments, both the text and its label are hidden instead of leaving an
		// empty row.
		if (officecomments.length() == 0)
		{
			lblOfficeComments.setVisibility(View.GONE);
			lblOfficeCommentsLabel.setVisibility(View.GONE);
		}
		lblDuration = (TextView) findViewById(R.id.lblDuration);
		lblUnallocated = (TextView) findViewById(R.id.lblUnallocated);
		lblAllocated = (TextView) findViewById(R.id.lblAllocated);
		
		// Lets a long press on an entry reach onCreateContextMenu.
		lstTimeSheetEntries.registerForContextMenu();
		mConfigurationStore = new ConfigurationStore(this);
        mConfig = mConfigurationStore.getConfiguration();
		
		lstTimeSheetEntries.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView adapter, View v, int position, long id)
			{
				long _id = lstTimeSheetEntries.getListView().getItemIdAtPosition(position);				
				// For a cursor-backed list, the item at a position is the cursor moved to that
				// row, so its _id column identifies the entry to open.
				Object o = lstTimeSheetEntries.getListView().getItemAtPosition(position);
					
				//open details
				Intent it = new Intent(v.getContext(), TimeSheetEntryEdit.class);
				
					long entryid = MBSCursorHelper.getLong((Cursor)o, "_id");
					it.putExtra("shift", mShift.toDBStorageVal());
					it.putExtra("engineer", mEngineer);
					it.putExtra("entryid", Long.toString(entryid));
					it.putExtra("state", mState);
					startActivity(it);
					
				
			}
			
		});
		
		// The list is bound before UpdateUIBits because the Complete item's visibility depends on
		// the list's row count.
		loadCursor();
		UpdateUIBits();
	}
	
	private void UpdateUIBits()
	{
		// "C" and "O" show the read-only label; "N" and "R" are the states that allow editing.
		if ((mTimeSheet.State.compareTo("C") == 0) || (mTimeSheet.State.compareTo("O") == 0)) 
		{
			lblReadOnly.setVisibility(View.VISIBLE);
		}
		else
		{
			lblReadOnly.setVisibility(View.GONE);
		}
		
		if (btnReworkTimeSheet != null)
		{
			if (mTimeSheet.State.compareTo("C") == 0)
			{
				btnReworkTimeSheet.setVisible(true);
			}
			else
			{
				btnReworkTimeSheet.setVisible(false);
			}
			
			// Delete is offered for "N" and, further down, also for "O"; it is hidden for "R" and
			// "C".
			boolean bNew = (mTimeSheet.State.compareTo("N") == 0);
			if ((mTimeSheet.State.compareTo("N") == 0) || (mTimeSheet.State.compareTo("R") == 0))
			{
				if (lstTimeSheetEntries.getListView().getCount() > 0)
				{
					btnCompleteTimeSheet.setVisible(true);
				}
				else
				{
					btnCompleteTimeSheet.setVisible(false);
				}
				btnAddTimeSheetEntry.setVisible(true);
			}
			else
			{
				btnCompleteTimeSheet.setVisible(false);
				btnAddTimeSheetEntry.setVisible(false);			
			}
			
			if (mTimeSheet.State.compareTo("C") == 0)
			{
				btnSend.setVisible(true);
			}
			else
			{
				btnSend.setVisible(false);
			}
			
			if (mTimeSheet.State.compareTo("O") == 0)
			{
				bNew = true;
			}
			
			btnDeleteTimeSheet.setVisible(bNew);
			
		}
		
		// Durations are held in minutes and converted to milliseconds for display: 90 minutes
		// becomes 90 * 60 * 1000 = 5,400,000.
		lblDuration.setText(MBSDateTime.toMonthDayMinute(mTimeSheet.DurationInMinutes * 60 * 1000));
		
		// Unallocated time is the shift duration minus the time booked on entries, e.g. 480 - 300
		// = 180 minutes; it goes negative when bookings exceed the duration.
		int unallocated = mTimeSheet.DurationInMinutes - mTimeSheet.ActualTimeSpentInMinutes;
		lblUnallocated.setText(MBSDateTime.toMonthDayMinute(unallocated * 60 * 1000));
		lblAllocated.setText(MBSDateTime.toMonthDayMinute(mTimeSheet.ActualTimeSpentInMinutes * 60 * 1000));
		tvTotalExpense.setText("Total Expense: " + String.valueOf(mTimeSheet.TotalExpense));
	}
	private void loadCursor()
	{
		// A fresh cursor is fetched on each call so the list reflects the entries currently in the
		// store.
		TimeSheetStore ts = new TimeSheetStore(this);
		Cursor listCursor = ts.getTimeSheetEntriesAsCursor(mEngineer, mShift);
		
		listCursor.moveToFirst();
		
		mAdapter = new TimeSheetEntrySelectionRowAdapter(this, listCursor);
		
		lstTimeSheetEntries.setAdapter(mAdapter);
		
		// The old cursor is closed only after the adapter has switched to the new one, so the list
		// never draws from a closed cursor.
		MBSCursorHelper.closeCursor(mListCursor);
		mListCursor = listCursor;
			
	}
	
	private void TakeSignature()
	{
		Intent intent = SignatureCaptureForm.createIntentForTimeSheet(this);	
		startActivityForResult(intent, REQ_GET_SIG);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled capture, or one that returns no data, leaves the timesheet in its current
		// state and the screen open.
		if ((requestCode == REQ_GET_SIG) && (resultCode == RESULT_OK) && (data != null))
		{
			mTimeSheet.Signature = data.getByteArrayExtra("IMAGE");
			mTimeSheet.State = "C";
			// The timesheet row and its signature are stored by two separate calls.
			mTimeSheetStore.saveTimeSheet(mTimeSheet);
			mTimeSheetStore.saveTimeSheetSignature(mTimeSheet);
			ArrayList<TimeSheetStore.TimeSheetEntry> tses = mTimeSheetStore.getTimeSheetEntries(mTimeSheet.EngineerCode, mTimeSheet.ShiftStart);
			TimeSheetSONGeneration tsgen = new TimeSheetSONGeneration(this);
			tsgen.CreateAndAddUnlinkMobileTransaction(mTimeSheet, tses);
			
			Intent dataR = new Intent();
			dataR.putExtra("State", mTimeSheet.State);
			setResult(RESULT_OK, dataR);		
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{

		// The delete menu appears only for editable timesheets and only for long presses on the
		// entry list.
		if (((mTimeSheet.State.compareTo("N") == 0) || (mTimeSheet.State.compareTo("R") == 0)) && (v.getId() == lstTimeSheetEntries.getListView().getId()))
		{
			getMenuInflater().inflate(R.menu.delete, menu);
		}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// For a cursor-backed list this is the row's _id, the same id the store uses to fetch and
		// delete the entry.
		final long id = info.id;
		
        int itemID = item.getItemId();
        if (itemID == R.id.mniDelete)
        {
        	AlertDialog alertDialog = new AlertDialog.Builder(TimeSheetEntrySelection.this).create();
        	alertDialog.setTitle("Confirmation");
        	alertDialog.setMessage("Okay To TimeSheet Entry?");
        	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			TimeSheetStore.TimeSheetEntry entry = mTimeSheetStore.getTimeSheetEntry(id);
        			// The entry is read before deletion because its allowances, expenses and
        			// commission are needed to reduce the running total.
        			mTimeSheet.TotalExpense -= (entry.Allowance1 + entry.Allowance2 + entry.Expenses + entry.Commission);
        			mTimeSheetStore.deleteEntry(id);
        			mTimeSheetStore.update(mTimeSheet);
        			tvTotalExpense.setText("Total Expense: " + String.valueOf(mTimeSheet.TotalExpense));
        			// Reloading the list also replaces and closes the previous cursor.
        			loadCursor();
            	}});
        	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {			
        	}});
        	alertDialog.show();
        }
        return true;    
		
	}
}
