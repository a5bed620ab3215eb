/*
 * Edits the quantity and serial number of one PartsUsed row. privateSwitchRecord restarts a loader
 * whose query fetches that row joined to its product by _lRowID. fillData fills the fields,
 * records the key-item flag and takes a DataSnapshot of the loaded serial number and quantity.
 * saveRequired compares that snapshot with the current fields, privateSaveRecord writes the two
 * values back only when they differ, and OkTosave rejects a zero quantity and a blank serial
 * number on key items.
 */
package com.evtator.oncall.tabs.parts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class PartsDetailFragment extends MBSDetailFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String tag = "PartsDetailFragment";
	private final int LOADER_PART_DETAIL = 1;
	private MBSEditText _edtCode;
	private MBSEditText _edtDescription;
	private MBSEditText _edtQty;
	private MBSEditText _edtSerialNo;
	private boolean _bKeyItem = false; //Indicates whether the selected part is a Key Item (Requiring Serial Number)
	private DataSnapshot _initialVals = null;
	/**
	 * The implicit join means a part whose ProductCode has no Products row returns no record, and
	 * fillData then leaves every field blank.
	 */
	private final String _strSQL;
	private final Uri[] _lstUri;
	
    public PartsDetailFragment()
    {
    	String strTableName = DataModule.PartsUsed.TABLENAME;
    	_strSQL = "Select " 
    			+ strTableName 
    			+ "._id, " 
    			+ strTableName 
    			+ ".ProductCode, " 
    			+ strTableName 
    			+ ".QuantityUsed, " 
    			+ strTableName 
    			+ ".SerialNumber, Products.Description, Products.KeyItem from " 
    			+ strTableName 
    			+ ", Products where " 
    			+ strTableName 
    			+ "._id = ? and "
    			+ strTableName 
    			+ ".ProductCode = Products.ProductCode;";
    	
    	_lstUri = new Uri[2];
    	_lstUri[0] = DataModule.PartsUsed.Uri;
    	_lstUri[1] = DataModule.Products.Uri;
    	
    	SetSaveOnPause(false);
    }
    
    @Override
    public void fillData(int iToken, Cursor cursor) 
    {
    	String strCode = "";
    	String strQty  = "";
    	String strSerialNo = "";
    	String strDescription = "";
    	boolean bKeyItem = false;;
    	
    	// With a null or empty cursor, the fields are cleared, the key-item flag becomes false and
    	// the snapshot is ("", 0).
    	if (MBSCursorHelper.hasRecords(cursor))
    	{
    		cursor.moveToFirst();
    		
    		strCode = MBSCursorHelper.getString(cursor, "ProductCode");
    		strQty = MBSCursorHelper.getString(cursor, "QuantityUsed");
    		strSerialNo = MBSCursorHelper.getString(cursor, "SerialNumber");
    		strDescription = MBSCursorHelper.getString(cursor, "Description");
    		bKeyItem = MBSCursorHelper.getBoolean(cursor, "KeyItem");
    	}
    	
    	_edtCode.setText(strCode);
    	_edtQty.setText(strQty);
    	_edtSerialNo.setText(strSerialNo);
    	_edtDescription.setText(strDescription);
    	_bKeyItem = bKeyItem;
    	
    	// Non-numeric or blank stored quantities become 0 in the snapshot, matching how getQty
    	// reads the field later.
    	_initialVals = new DataSnapshot(strSerialNo, StrToInt(strQty));
    
    	enableFragment(getFragmentEnabled());
    }
    
    @Override
	public void enableFragment(boolean bEnabled)
	{
		// Code and description are never editable here, whatever bEnabled is; only quantity and
		// serial number follow it.
		_edtCode.setEnabled(false);
		_edtDescription.setEnabled(false);

		_edtQty.setEnabled(bEnabled);
		_edtSerialNo.setEnabled(bEnabled);
		
		//Restrict length of serial no to 40
		InputFilter[] arrFilters = new InputFilter[1];
		// setFilters replaces any filters already on the field, and the 40-character limit is set
		// again on every call.
		arrFilters[0] = new InputFilter.LengthFilter(40);
		_edtSerialNo.setFilters(arrFilters);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	boolean bResult = super.onOptionsItemSelected(item);
    	
    	if (!bResult)
    	{
    		if (item.getItemId() == R.id.mniDelete)
    		{
    			// Delete is handled here only when the base class did not already consume the
    			// item.
    			deleteCurrentRecord(DataModule.PartsUsed.Uri);
    			
    			bResult = true;
    		}
    	}
    	
    	return bResult;
	}

    @Override
	protected void privateSwitchRecord(long lRowID, boolean bShowNew)
	{
		// Restarting loader 1 discards any earlier result. onCreateLoader reads _lRowID, not
		// lRowID, so _lRowID must already hold the row to show.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_PART_DETAIL, null, this);
	}

	@Override
	public boolean saveRequired()
	{
		boolean bResult = false;
		
		// Trimmed on both sides, so adding only spaces to the serial number does not count as a
		// change.
		String strSerialNo = _edtSerialNo.getText().toString().trim();
		int iQty = getQty();
		
		// The snapshot is null only before findViews runs, because findViews calls fillData; until
		// then nothing counts as changed.
		if (_initialVals != null)
		{
			DataSnapshot currentVals = new DataSnapshot(strSerialNo, iQty);
			
			if (!_initialVals.equals(currentVals))
			{
				bResult = true;
			}
		}
		
		return bResult;
	}       
	
	@Override
	protected boolean privateSaveRecord()
	{
		// Returns true when there is nothing to save, so an unchanged record passes as a
		// successful save.
		boolean bResult = true;
		
		if (saveRequired())
		{
			String strSerialNo = _edtSerialNo.getText().toString().trim();
			int iQty = getQty();
			
			ContentValues values = new ContentValues();
			values.put("SerialNumber", strSerialNo);
			values.put("QuantityUsed", iQty);
			
			ContentResolver cr = getActivity().getContentResolver();
			
			// Only the serial number and the quantity are written; the product code of the row
			// never changes here.
			bResult = MBSDBHelper.updateRecord(cr, values, DataModule.PartsUsed.Uri, _lRowID);
		}
		
		return bResult;
	}
	
	/**
	 * Returns 0 for blank, non-numeric, null or out-of-range text. For example, "" gives 0, "3"
	 * gives 3 and "abc" gives 0.
	 */
	private int StrToInt(String strValue)
	{
		int iResult = 0;
		try
		{
			iResult = Integer.parseInt(strValue);
		}
		catch (NumberFormatException e) {}
		
		return iResult;
	}
	
	private int getQty()
	{
		String strQty = _edtQty.getText().toString();
		
		return StrToInt(strQty);
	}
	
	@Override
	protected boolean OkTosave()
	{
		boolean bResult = false;
		
		int iQty = getQty();
		String strSerialNo = _edtSerialNo.getText().toString().trim();
		
		// Blank or non-numeric quantity text also fails here, because getQty maps it to 0. A key
		// item needs a serial number that is non-empty after trimming.
		if (iQty == 0)
		{
			Toast.makeText(getActivity(), "You cannot save a quantity of 0", Toast.LENGTH_LONG).show();
		}
		else if (_bKeyItem && strSerialNo.equals(""))
		{
			Toast.makeText(getActivity(), "This part is a key item.  Therefore, you must enter a serial number.", Toast.LENGTH_LONG).show();
		}
		else
		{
			bResult = true;
		}
		
		return bResult;
	}

	@Override
	protected void findViews(View view)
	{
		_edtCode = (MBSEditText)view.findViewById(R.id.edtProdCode);
		_edtDescription = (MBSEditText)view.findViewById(R.id.edtDescription);
		_edtQty = (MBSEditText)view.findViewById(R.id.edtQtyUsed);
		_edtSerialNo = (MBSEditText)view.findViewById(R.id.edtSerialNo);
		
		// Starting disabled and filled with blanks gives a snapshot before the loader returns, so
		// saveRequired and OkTosave work right away.
		enableFragment(false);
		fillData(LOADER_PART_DETAIL, null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		Loader<Cursor> result = null;
		
		String[] strParams = new String[1];
		// Binds the row ID as a string to the query's single placeholder.
		strParams[0] = Long.toString(_lRowID);
		result = new MBSSQLLoader(getActivity(), _strSQL, strParams, _lstUri);
		
		
		return result;
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.parts_detail;
	}

	@Override
	protected int getOptionsMenuID()
	{
		return R.menu.save_undo_delete;
	}

	/**
	 * Holds the serial number and the quantity as loaded, so edits can be detected. The serial
	 * number is compared exactly and the quantity as an int, so "05" and "5" count as the same
	 * quantity.
	 */
	private class DataSnapshot
	{
		private String _strSerialNo;
		private int _iQty;
		
		public DataSnapshot(String strSerialNo, int iQty)
		{
			_strSerialNo = strSerialNo;
			_iQty = iQty;
		}
		
		@Override
		public boolean equals(Object other)
		{
			boolean bResult = false;
			
			try
			{
				DataSnapshot that = (DataSnapshot)other;
				
				// If _strSerialNo is null, this call throws. The general catch below logs the
				// exception and the snapshots count as different.
				if (_strSerialNo.equals(that._strSerialNo) && _iQty == that._iQty)
				{
					bResult = true;
				}
			}
			catch (ClassCastException e)
			{
				ErrorHandling.LogException(e, other.toString() + " must be a DataSnapshot object.");
			}
			catch (Exception e)
			{
				ErrorHandling.LogException(e);
			}
			
			return bResult;
		}
	}
	
}
