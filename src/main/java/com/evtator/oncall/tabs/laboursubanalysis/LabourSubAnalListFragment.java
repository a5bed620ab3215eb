/*
 * Lists the labour sub-analysis items of the current job, showing each row's code and item
 * description through a SimpleCursorAdapter. onCreateView builds the adapter with no cursor and
 * starts the loader. The loader runs a join filtered by the job's _lRowID. onLoadFinished and
 * onLoaderReset route through populateList into privatePopulateList, which swaps the adapter's
 * cursor and reports an empty result to _listInterface. The add button opens
 * LabourSubAnalysisSelection, and deletions go to the JobLabourSubAnalysis URI.
 */
package com.evtator.oncall.tabs.laboursubanalysis;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSListFragment;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.LabourSubAnalysisSelection;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class LabourSubAnalListFragment extends MBSListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final int LOADER_LABOUR = 0;
	
	private MBSListView  _lstLabour;
	private SimpleCursorAdapter _adapter;
	
	/**
	 * The placeholder is the job number, bound to _lRowID. Rows come back ordered by their _id,
	 * with the description taken from the joined item.
	 */
	private final String _strSQL = SQLiteQueryBuilder.buildQueryString(false, "JobLabourSubAnalysis, LabourSubAnalysisItems",
					 new String[] { "JobLabourSubAnalysis._id"
									, "JobLabourSubAnalysis.LabourSubAnalysisCode"
									, "LabourSubAnalysisItems.Description"  }, 
			"JobLabourSubAnalysis.JobNumber = ?  and JobLabourSubAnalysis.LabourSubAnalysisCode = LabourSubAnalysisItems.Code", null, null, "JobLabourSubAnalysis._id", null);
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{  
		View view = inflater.inflate( R.layout.labour_sub_anal_list, container, false);

		// Columns map to view IDs by position: the code goes to CodeData and the description to
		// DescriptionData.
		String[] columns = new String[]{ "LabourSubAnalysisCode", "Description" }; 
		
		int[] referenceIDs = {R.id.CodeData, R.id.DescriptionData};
		
		// Starts without a cursor; the list fills when the loader delivers one.
		_adapter = new SimpleCursorAdapter( getActivity(), R.layout.row_adapter_code_desc, null, 
							                 columns,
							                 referenceIDs, 0);
		
		_lstLabour = (MBSListView)view.findViewById(R.id.lstLabour);
        _lstLabour.setNoDataText("There are no labour sub-analysis items for the current job.");
        _lstLabour.setLoadingText("Loading labour sub-analysis records, please wait.");
	    _lstLabour.setAdapter(_adapter);
        
	    // Uses the activity's loader manager. initLoader reuses an existing loader with the same
	    // ID instead of creating a new one.
	    getActivity().getSupportLoaderManager().initLoader(LOADER_LABOUR, null, this);

		return view;
	}
	
	@Override
	protected Class<?> getAddClass() 
	{
		return LabourSubAnalysisSelection.class;
	}
	
	@Override
	protected int getListID() 
	{
		return -1;
	}
	
	@Override
	protected int getMBSListID() 
	{
		return R.id.lstLabour;
	}

	@Override
	protected int getAddButtonID() 
	{
		return R.id.btnAdd;
	}
	
	@Override
	protected int getListContextMenuID() 
	{
		return R.menu.delete;
	}

	@Override
	protected Uri getDeletionUri() 
	{
		return DataModule.JobLabourSubAnalysis.Uri;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		Uri[] uris = new Uri[]{DataModule.JobLabourSubAnalysis.Uri,DataModule.LabourSubAnalysisItems.Uri};
		
		String[] vals = new String[] { Long.toString(_lRowID) };
		
		return new MBSSQLLoader(getActivity(), _strSQL, vals, uris);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		populateList(data);
	}
	
	@Override
	protected void privatePopulateList(Cursor data) 
	{
		_adapter.swapCursor( data );

		// A null or empty result is reported so the host can react to the job having no items.
		if( !MBSCursorHelper.hasRecords(data))
		{
			_listInterface.onEmptyCursor();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{	
		// A null cursor makes the adapter drop the reset loader's cursor.
		populateList(null);
	}


	/**
	 * The list has no editable state, so there is nothing to enable or disable.
	 */
	@Override
	public void enableFragment(boolean bEnable) 
	{
		
	}
}
