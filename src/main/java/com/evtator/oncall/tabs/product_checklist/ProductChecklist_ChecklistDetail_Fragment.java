/*
 * Lets the user edit one product checklist row: its checked flag and its comments, shown with the
 * item description taken from the matching ChecklistItems row. privateSwitchRecord stores the row
 * id as the query argument and restarts the Detail loader. onCreateLoader then builds the join
 * SQL, and fillData fills the widgets and takes a snapshot of the loaded values. privateSaveRecord
 * writes back only when saveRequired finds the widgets differ from that snapshot.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class ProductChecklist_ChecklistDetail_Fragment extends MBSDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private CheckBox _chkChecked;
	private MBSAutoTextEdit _edtComments;
	/**
	 * Values as last loaded from the database. It stays null until fillData has run, which keeps
	 * saveRequired false before any record is shown.
	 */
	private DataSnapshot _initialValues = null;
	
	/**
	 * The only bind argument, the row id. It is set by privateSwitchRecord and read by
	 * onCreateLoader, so it must be assigned before the loader restarts.
	 */
	private String[] _lstArgs;
	
	@Override
	public boolean saveRequired() {
		boolean bChecked = _chkChecked.isChecked();
		String strComments = _edtComments.getText().toString();			

		// Compares the current widget state with the snapshot through DataSnapshot.equals. For
		// example, if (true, "ok") was loaded and the user unticks the box, (false, "ok") differs
		// and a save is required.
		return (_initialValues != null && !_initialValues.equals(new DataSnapshot(bChecked, strComments)));
	}

	@Override
	protected boolean privateSaveRecord() {
		boolean bSuccess = true;
		
		// When nothing has changed the write is skipped and the method still reports success.
		if (saveRequired()) {
			boolean bChecked = _chkChecked.isChecked();
			String strComments = _edtComments.getText().toString();			
			
			ContentValues values = new ContentValues();
			values.put("Checked", bChecked);
			values.put("Comments", strComments);
			
			// Updates the SystemEquipProdChecklist row identified by _lRowID, and the helper's
			// result becomes the save result.
			bSuccess = MBSDBHelper.updateRecord(getActivity().getContentResolver(), 
					values, DataModule.SystemEquipProdChecklist.Uri, _lRowID);
		}
		return bSuccess;
	}

	@Override
	protected void findViews(View v) {
		_chkChecked = (CheckBox)v.findViewById(R.id.chkChecked);
		_edtComments = (MBSAutoTextEdit)v.findViewById(R.id.edtRemarks);
		_edtComments.setAutoTextType(MBSAutoTextEdit.AutoTextType.PRODUCT_CHECKLIST);

		// Placeholder label that stays until fillData replaces it with the item description.
		_chkChecked.setText("Loading, please wait ...");
	}

	/**
	 * Builds an implicit inner join of the two tables on ChecklistCode, filtered by the row id
	 * bound to the single ?, so it yields at most one row with check state, text-required flag,
	 * comments and description.
	 */
	private String generateSQL() {
		
		String strTables = "ChecklistItems";
		strTables += ", ";
		strTables += "SystemEquipProdChecklist";
		
		String[] lstColumns = {
				"SystemEquipProdChecklist._id",
				"SystemEquipProdChecklist.Checked",
				"SystemEquipProdChecklist.TextRequired",
				"SystemEquipProdChecklist.Comments",
				"ChecklistItems.Description",
		};

		String strWhere = "SystemEquipProdChecklist._id" + " = ? and ";
		strWhere += "SystemEquipProdChecklist.ChecklistCode";
		strWhere += " = ";
		strWhere += "ChecklistItems.ChecklistCode";
		
		String strSQL = SQLiteQueryBuilder.buildQueryString(false, 
				strTables, lstColumns, strWhere, null, null, null, null);

		return strSQL;
	}

	@Override
	public void fillData(int iLoaderID, Cursor c) {
		// Cursors from other loader ids and empty cursors are ignored, leaving the widgets and the
		// snapshot unchanged.
		if (iLoaderID == ProductChecklistTab.Loaders.Detail && MBSCursorHelper.hasRecords(c)) {
			c.moveToFirst();

			final boolean bChecked = MBSCursorHelper.getBoolean(c, "Checked");
			final String strComments = MBSCursorHelper.getString(c, "Comments");
			
			final String strDescription = MBSCursorHelper.getString(c, "Description");
			
			_chkChecked.setText(strDescription);
			_chkChecked.setChecked(bChecked);
			_edtComments.setText(strComments);
			
			// The snapshot is built from the loaded values, so later edits are measured against
			// the stored record.
			_initialValues = new DataSnapshot(bChecked, strComments);
		}
	}

	@Override
	protected void privateSwitchRecord(long lRowID, boolean bForce) {
		_lstArgs = new String[]{Long.toString(lRowID)};

		// restartLoader replaces any earlier Detail query, so the form switches to the newly
		// requested row.
		getActivity().getSupportLoaderManager()
			.restartLoader(ProductChecklistTab.Loaders.Detail, null, this);

	}

	@Override
	public void enableFragment(boolean bEnable) {
		_chkChecked.setEnabled(bEnable);
		_edtComments.setEnabled(bEnable);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int iID, Bundle args) {
		final String strSQL = generateSQL();
		
		// Both tables in the join are handed to the loader together with the SQL and the row-id
		// argument.
		Uri[] uris = {DataModule.SystemEquipProdChecklist.Uri, DataModule.ChecklistItems.Uri};
		return new MBSSQLLoader(getActivity(), strSQL, _lstArgs, uris);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.checklist_edit;
	}

	@Override
	protected int getOptionsMenuID() {
		return R.menu.save_undo;
	}

	
	/**
	 * Pair of checked flag and comments used to detect unsaved edits.
	 */
	private class DataSnapshot {
		private boolean _bChecked;
		private String _strComments;
		
		public DataSnapshot(boolean bChecked, String strComments) {
			_bChecked = bChecked;
			_strComments = strComments;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean bEquals = false;
			try {
				DataSnapshot snap = (DataSnapshot)obj;
				
				if (_bChecked == snap._bChecked && 
					_strComments.equals(snap._strComments)) {
					bEquals = true;
				}
			} catch (ClassCastException ce) {
				ErrorHandling.LogException(ce, obj.toString() + " must be a DataSnapshot object.");
			} catch (Exception e) {
				ErrorHandling.LogException(e);
			}
			return bEquals;
		} 
	}
}
