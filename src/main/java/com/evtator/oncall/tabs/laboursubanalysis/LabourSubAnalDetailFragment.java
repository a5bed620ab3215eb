/*
 * Edits the hours and minutes of one job labour sub-analysis row. The row's code and description
 * come from a join with the items table and are shown read-only. privateSwitchRecord restarts the
 * loader for the selected _lRowID, and populateData fills the fields and records a DataSnapshot of
 * the loaded values. saveRequired and hasChanges compare new snapshots against that one.
 * privateSaveRecord writes Hours and Minutes through the content resolver, tells the host activity
 * through ILabourSubAnalysisDetail, and re-snapshots the values.
 */
package com.evtator.oncall.tabs.laboursubanalysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSNumberEdit;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.Serializable;

public class LabourSubAnalDetailFragment extends MBSDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Host callback. It extends Serializable so LabourSubAnalysisDetailActivity can pass it as an
	 * Intent extra.
	 */
	public interface ILabourSubAnalysisDetail extends Serializable
	{
		void changesMade();
	}
	
	private MBSEditText 	_edtCode;
	private MBSEditText   	_edtDesc;
	private MBSNumberEdit 	_edtHours;
	private MBSNumberEdit 	_edtMins;
	
	/**
	 * Values as last loaded or saved. It stays null until the first load, and saveRequired treats
	 * null as no changes.
	 */
	private DataSnapshot _initialVals;
	private ILabourSubAnalysisDetail 			_interface;
	private final String[] _lstCols = {"JobLabourSubAnalysis._id", "JobLabourSubAnalysis.LabourSubAnalysisCode", "JobLabourSubAnalysis.Hours","JobLabourSubAnalysis.Minutes","LabourSubAnalysisItems.Description" };
	
	/**
	 * The placeholder is bound to _lRowID in onCreateLoader. The join on code supplies the item
	 * description for that row.
	 */
	private final String _strFilter = SQLiteQueryBuilder.buildQueryString(false, "JobLabourSubAnalysis, LabourSubAnalysisItems", _lstCols, 
			"JobLabourSubAnalysis._id = ? and JobLabourSubAnalysis.LabourSubAnalysisCode = LabourSubAnalysisItems.Code", null, null, null, null);

	@Override
	protected void findViews( View view ) 
	{
		try
		{
			// The host activity must implement the callback, because privateSaveRecord calls it
			// after every write.
			_interface = (ILabourSubAnalysisDetail) getActivity();

		}
		catch( ClassCastException e )
		{
			throw new ClassCastException( getActivity().toString() + " must implement the following interface [" + ILabourSubAnalysisDetail.class.toString() + "]" );
		}
		
		_edtCode = (MBSEditText)view.findViewById(R.id.edtCode);
		_edtDesc  = (MBSEditText)view.findViewById(R.id.edtDescription);
		
		_edtHours = (MBSNumberEdit)view.findViewById(R.id.edtHoursTaken);
		_edtMins = (MBSNumberEdit)view.findViewById(R.id.edtMinsTaken);
		// Minutes are capped at 59; hours have no cap set here.
		_edtMins.setMaxValue(59);
		
		// Code and description identify the chosen item and are never editable in this fragment.
		_edtCode.setEnabled(false);
		_edtDesc.setEnabled(false);
	}

    private boolean checkFragmentEnabled()
	{
		// Editing and saving need a selected row; NO_ROWID means there is nothing to edit.
		return (_lRowID != NO_ROWID);
	}
	
	@Override
	public void enableFragment(boolean bEnable) 
	{
		_edtHours.setEnabled(bEnable);
		_edtMins.setEnabled(bEnable);
	}

	@Override
	protected void privateSwitchRecord(long lRowID, boolean bFragmentEnabled) 
	{
		// restartLoader rather than initLoader, so the query runs again with the new _lRowID.
		// onCreateLoader reads the field, which is why the args are null.
		getActivity().getSupportLoaderManager().restartLoader(Loaders.JobLabour, null, this);
	}
	
	@Override
	public void fillData(int iLoaderID, Cursor data) 
	{
		switch( iLoaderID )
		{
			case Loaders.JobLabour :
				populateData( data );
				break;
		}
	} 
	
	/**
	 * An empty or null cursor leaves blank text and 0 hours, 0 minutes. The snapshot is taken
	 * after the fields are set, so freshly loaded values count as unchanged.
	 */
	private void populateData( Cursor data )
	{
		String strCode = "";
		String strDesc = "";
		int iHours = 0;
		int iMins = 0;
		
		if( MBSCursorHelper.hasRecords(data) )
		{
			data.moveToFirst();
			
			strCode = MBSCursorHelper.getString(data, "LabourSubAnalysisCode");
			strDesc = MBSCursorHelper.getString(data, "Description");
			iHours = MBSCursorHelper.getInt(data, "Hours");
			iMins = MBSCursorHelper.getInt(data, "Minutes");
		}
		
		_edtCode.setText(strCode);
		_edtDesc.setText(strDesc);
		_edtHours.setInt(iHours);
		_edtMins.setInt(iMins);
		
		_initialVals = new DataSnapshot();
		
		enableFragment( checkFragmentEnabled() );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The base class gets the item first, and delete is handled only when it did not consume
		// it.
		boolean bSaved = super.onOptionsItemSelected(item);
		 
		if( !bSaved )
		{
			switch( item.getItemId() )
			{
				 case R.id.mniDelete 	  :
				 {
					 deleteCurrentRecord(DataModule.JobLabourSubAnalysis.Uri);
					 bSaved = true;
				 }
				 break;
			}
		}
		return bSaved;
	}

	@Override
	protected int getOptionsMenuID() 
	{
		return R.menu.save_undo_delete;
	}
	
	private class DataSnapshot
	{
		private final int _iHours;
		private final int _iMins;
		
		/**
		 * Reads the current edit-box values when constructed, so a snapshot reflects the screen at
		 * that moment.
		 */
		public DataSnapshot(  )
		{
			_iHours = _edtHours.getInt();
			_iMins = _edtMins.getInt();
		}
		
		@Override
		public boolean equals( Object obj )
		{
			boolean bEquals = false;
			
			try
			{
				DataSnapshot dSnapshot= (DataSnapshot) obj;
	            
				// Equality covers only hours and minutes, the only editable fields.
				bEquals = (_iMins == dSnapshot._iMins &&
				     	   _iHours == dSnapshot._iHours );
			}
			catch( ClassCastException e )
			{
				ErrorHandling.LogException(e, obj.toString() + " must be a DataSnapshot object.");
			}
			catch( Exception e )
			{
				ErrorHandling.LogException(e);
			}
			return bEquals;
		}
		
		@Override  
		public int hashCode()   
		{  
		    throw new UnsupportedOperationException();  
		} 

	}

	@Override
	public boolean OkTosave() 
	{
		boolean bOKToSave = true;
		
		int iHours = _edtHours.getInt();
		int iMins = _edtMins.getInt();
		
		// For example, 0 hours 0 minutes shows a toast and is rejected, while 0 hours 30 minutes
		// passes.
		if( iHours == 0 && iMins == 0 )
		{
			Toast.makeText(getActivity(), "You must enter hours or minutes for the labour", Toast.LENGTH_LONG).show();
			bOKToSave = false;
		}
		
		return bOKToSave;
	}
	
	@Override
	public boolean saveRequired() 
	{
		// Before any load there is no snapshot, so this returns false.
		return (_initialVals != null && !_initialVals.equals( new DataSnapshot() ));
	}

	@Override
	protected boolean privateSaveRecord() 
	{
		boolean bRet = true;
		
    	// A write happens only when a row is selected and the hours or minutes differ from the
    	// snapshot.
    	if( checkFragmentEnabled() && saveRequired() )
    	{
    		OkTosave();
    		
			ContentValues cv = new ContentValues();

			int iHours = _edtHours.getInt();
			int iMins = _edtMins.getInt();
			
			cv.put("Hours", iHours);
			cv.put("Minutes", iMins);
			
			bRet = MBSDBHelper.updateRecord(getActivity().getContentResolver(), cv, DataModule.JobLabourSubAnalysis.Uri, _lRowID);

			// The host is notified first. The new snapshot then makes the saved values the
			// baseline, so an immediate second save writes nothing.
			_interface.changesMade();
			_initialVals = new DataSnapshot();
    	}
    	
		return bRet;
	}
	
	public boolean hasChanges() 
	{
		// Relies on populateData having already set _initialVals.
		return !_initialVals.equals( new DataSnapshot() );
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		// Both tables the query reads are passed to the loader, together with the SQL and the row
		// ID argument.
		Uri[] uris = new Uri[]{DataModule.JobLabourSubAnalysis.Uri,DataModule.LabourSubAnalysisItems.Uri};
		
		String[] vals = new String[] { Long.toString(_lRowID) };
		
		return new MBSSQLLoader(getActivity(), _strFilter, vals, uris);
	}
	
	private static class Loaders
	{
		/**
		 * Loader ID shared by privateSwitchRecord and fillData.
		 */
		public static final int JobLabour = 1;
	}
	
	@Override
	protected int getLayoutID() 
	{
		return R.layout.labour_sub_anal_detail;
	}

}
