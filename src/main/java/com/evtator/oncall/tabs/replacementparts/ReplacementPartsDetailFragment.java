/*
 * Shows one replacement-part row and lets the user change only its completion flag and completion
 * text. privateSwitchRecord restarts a loader that queries the row by _lRowID, and fillData copies
 * the cursor into the views and records a DataSnapshot of the two editable values. saveRequired
 * compares the current checkbox state and trimmed text against that snapshot, and
 * privateSaveRecord writes just those two columns back when they differ. enableFragment keeps the
 * descriptive fields disabled and toggles only the two editable ones.
 */
package com.evtator.oncall.tabs.replacementparts;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class ReplacementPartsDetailFragment extends MBSDetailFragment{
	
	/**
	 * Holds the two editable values as they were loaded, so that a later edit is detected by
	 * comparing two snapshots.
	 */
	private class DataSnapshot
	{
		/********************/
		/*  Instance Fields */
		/********************/
		private boolean _bCompleted;
		private String _strCompletionText;
		/**************************/
		/*  Public Instance Methods */
		/**************************/
		public DataSnapshot(boolean bCompleted, String strComment )
		{
			_bCompleted = bCompleted;
			_strCompletionText = strComment;
		}
		
		@Override
		public boolean equals(Object oRHS) {
			boolean result = false;
			try	{
				DataSnapshot rhsDataSnapshot = (DataSnapshot)oRHS;
				result = (_bCompleted == rhsDataSnapshot._bCompleted)
					  && (_strCompletionText.equals(rhsDataSnapshot._strCompletionText));
			} catch (ClassCastException e) {
				// Reached only for a non-null object of another class, because casting null
				// succeeds, so calling oRHS.toString() here is possible.
				ErrorHandling.LogException(e, oRHS.toString() + " must be a DataSnapshot object.");
			} catch (Exception e) {
				// A null argument or null completion text throws NullPointerException in the
				// comparison, which is logged here and leaves the result false.
				ErrorHandling.LogException(e);
			}
			return result;
		}
	}
	
	/*************************/
	/*  Private Constant(s)  */
	/*************************/
	private static final int LOADER_REPPART = 0;
	
	/*************************/
    /*  Private Field(s)     */
	/*************************/
	private MBSEditText _edtDescription;
	private MBSEditText _edtQty;
	private MBSEditText _edtText;
	private MBSAutoTextEdit _edtCompletionText;
	private MBSDateEdit _edtDueDate;
	private CheckBox _chkCompleted;
	/**
	 * Null until the first load completes; while it is null, saveRequired reports no change and
	 * nothing is saved.
	 */
	private DataSnapshot _initialValues = null;
	
	/**
	 * Columns requested by the loader; each one that fillData reads must be listed here.
	 */
	private String[] _lstCols = {
            "_id",
            "Description",
            "Quantity",
            "DueDate",
            "Memo",
            "Completed",
            "CompletionText"
    };
	
	/************************/
	/*  Overridden Methods  */
	/************************/	
	@Override
	public boolean saveRequired() {
		boolean bCompleted = _chkCompleted.isChecked();
		// The text is trimmed before comparing, which matches the trimmed value that
		// privateSaveRecord writes.
		String strCompletionText = _edtCompletionText.getText().toString().trim();
		// Example: the row loads as (false, "") and the user ticks the box, giving (true, ""); the
		// snapshots differ, so this returns true.
		return (_initialValues != null && !_initialValues.equals(new DataSnapshot(bCompleted, strCompletionText)));
		
	}
	
	@Override
    protected boolean privateSaveRecord() {
    	// Starts as true, so when nothing changed the method reports success without touching the
    	// database.
    	boolean bEnableFragment = true;
    	
    	if(saveRequired()) {
    		boolean bCompleted = _chkCompleted.isChecked();
    		String strCompletionText = _edtCompletionText.getText().toString().trim();
    		
    		ContentValues values = new ContentValues();
    		values.put("Completed", bCompleted);
    		values.put("CompletionText", strCompletionText);
    	
    		// The update result becomes the return value; only Completed and CompletionText are
    		// written, to row _lRowID.
    		bEnableFragment = MBSDBHelper.updateRecord(getActivity().getContentResolver(), values, DataModule.SystemMaintReplacementParts.Uri,_lRowID);
    	}
    	
    	return bEnableFragment; 
	}
	
	// Find all the views so that they can be populated with data, and set the auto text type.
	@Override
    protected void findViews(View viewToSearch) {
		_edtDescription = (MBSEditText)viewToSearch.findViewById(R.id.DescriptionData);
		_edtQty = (MBSEditText)viewToSearch.findViewById(R.id.QtyData);
		_edtText = (MBSEditText)viewToSearch.findViewById(R.id.TextData);
		_edtCompletionText = (MBSAutoTextEdit)viewToSearch.findViewById(R.id.CompletionTextData);
		_edtDueDate = (MBSDateEdit)viewToSearch.findViewById(R.id.DueDateData);
		_chkCompleted = (CheckBox)viewToSearch.findViewById(R.id.chkCompleted);
		_edtCompletionText.setAutoTextType(MBSAutoTextEdit.AutoTextType.REPLACEMENT_PARTS);
	}
	
	// Populate the views created by the findViews() method with data.
	@Override
	public void fillData(int iID, Cursor cur) {
    	// Only the loader ID that privateSwitchRecord uses is handled; cursors from any other ID
    	// are ignored.
    	if (iID == LOADER_REPPART) {
			// These defaults are shown when cur is null: empty text, an unchecked box, and the
			// date that a new MBSDateTime holds.
			MBSDateTime dueDate = new MBSDateTime();
			String strDescription = "";
			String strQty = "";
			String strText = "";
			String strCompletionText = "";
			boolean bCompleted = false;
			
			if (cur != null) { 
				// Reads the first row; the query selects a single _id.
				cur.moveToFirst();
				strDescription = MBSCursorHelper.getString(cur,"Description");
				strQty = MBSCursorHelper.getString(cur,"Quantity");
				strText = MBSCursorHelper.getString(cur,"Memo");
				dueDate = MBSCursorHelper.getDate(cur,"DueDate");
				bCompleted = MBSCursorHelper.getBoolean(cur, "Completed");
				strCompletionText = MBSCursorHelper.getString(cur,"CompletionText");
				
			}
			_edtDescription.setText(strDescription);
			_edtQty.setText(strQty);
			_edtText.setText(strText);
			_edtDueDate.setDate(dueDate.year(), dueDate.month(), dueDate.monthDay());
			_edtCompletionText.setText(strCompletionText);
			_chkCompleted.setChecked(bCompleted);
			// The snapshot is built from the same values just put in the views, so saveRequired is
			// false straight after a load.
			_initialValues = new DataSnapshot(bCompleted, strCompletionText);
			// Reapplies the fragment's enabled state to the newly filled views, which also forces
			// the four descriptive fields off again.
			enableFragment(getFragmentEnabled());
		}
    }
	@Override
	protected int getLayoutID() {
		return R.layout.replacement_parts_detail;
	}
	@Override
	protected int getOptionsMenuID() {
		return R.menu.save_undo;
	}
	@Override
	protected void privateSwitchRecord(long rowid, boolean clearFields) {
		// The row ID is bound as a selection argument, and the resulting cursor reaches fillData
		// under LOADER_REPPART.
		_loader.restartLoader(LOADER_REPPART, DataModule.SystemMaintReplacementParts.Uri, _lstCols,
	                   "_id = ?", new String[] {Long.toString(_lRowID)}, null);
	}
	
	// Enable/disable all the relevant views.
	@Override
	public void enableFragment(boolean bEnable) {
		// These fields can't be edited, so they are always disabled.
		_edtDescription.setEnabled(false);
		_edtQty.setEnabled(false);
		_edtText.setEnabled(false);
		_edtDueDate.setEnabled(false);
		
		// Only these two follow bEnable; they are the same two values that saveRequired checks and
		// privateSaveRecord writes.
		_edtCompletionText.setEnabled(bEnable);
		_chkCompleted.setEnabled(bEnable);
	}
}
