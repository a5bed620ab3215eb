/*
 * Tab listing a job's labour sub-analysis items, with a detail pane or a separate detail activity.
 * It records whether anything changed: a save callback from the fragment, a RESULT_CHANGES
 * returned by the detail activity, or a deletion. On destroy, a completed job with changes gets a
 * labour update JSON queued as a "LABOURUPDATE" mobile transaction.
 */
package com.evtator.oncall.tabs.laboursubanalysis;

import android.content.Intent;

import com.evtator.mbsactivities.MBSListDetailActivity;
import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSDBHelper;

import org.json.JSONObject;

public class LabourSubAnalysisTab extends MBSListDetailActivity implements LabourSubAnalDetailFragment.ILabourSubAnalysisDetail {

	private static final int REQ_DETAIL = 0;
	
	private static final long serialVersionUID = -2285174125430373720L;

	/**
	 * Set by changesMade, onActivityResult and onDeleted, and cleared in doExtraInitialisation.
	 * onDestroy reads it to decide whether to queue an update.
	 */
	private boolean _bChangesMade;
	
	@Override
	protected void doExtraInitialisation() 
	{
		_bChangesMade = false;
		super.doExtraInitialisation();
	}
	
	@Override
	protected int getDetailFragmentID() 
	{
		return R.id.labour_detail_fragment;
	}

	@Override
	protected int getListFragmentID() 
	{
		return R.id.labour_list_fragment;
	}

	@Override
	protected int getContentViewID() 
	{
		return R.layout.labour_sub_analysis_tab;
	}

	@Override
	protected int getRootViewID() 
	{
		return R.id.LabourTabRootView;
	}
	
	@Override
	protected Intent getDetailActivityIntent() 
	{
		// This activity is passed as the callback, so the detail activity can report changes back
		// through changesMade.
		return LabourSubAnalysisDetailActivity.createIntent(this, _lSelectedRowID, _lRowID);
	}

	@Override
	public void changesMade() 
	{
		_bChangesMade = true;
		
	}
	
	@Override
	protected void onDestroy()
	{
		// Queue a labour update transaction for completed jobs (state 6) that were changed
		if( _jobDB.getJobState() == DataModule.JobState.Complete && _bChangesMade )
		{
	 		// The default encoding is set before the JSON is generated: API "2" selects Unicode,
	 		// and any other value selects ASCII.
	 		ConfigurationStore cStore = new ConfigurationStore( getApplicationContext() );
    		
    		if( cStore.getConfiguration().API.compareTo( "2" ) == 0 )
    			MBSEncryption.SetDefaultToUNICODE();
    		else
    			MBSEncryption.SetDefaultToASCII();
			
			JSONObject jo = MBSJSONGeneration.generateLabourUpdateJSON(_jobDB);

	    	// No transaction is queued when generation returns null.
	    	if( jo != null )
	    		MBSDBHelper.addToMobileTransactions(getContentResolver(), "LABOURUPDATE", jo); 
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void launchDetailActivity() 
	{
		// The request code lets onActivityResult recognise results from the detail activity.
		startActivityForResult(getDetailActivityIntent(), REQ_DETAIL);
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
	{
		
		switch( requestCode )
		{
			case REQ_DETAIL :
			{
				// Only RESULT_CHANGES sets the flag; other result codes leave it as it was.
				if( resultCode == LabourSubAnalysisDetailActivity.RESULT_CHANGES  )
					_bChangesMade = true;
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDeleted() 
	{
		// A deletion from the list counts as a change for the update queued in onDestroy.
		_bChangesMade = true;
		super.onDeleted();
	}

	@Override
	public boolean checkFormEnabled() 
	{
		return true;
	}
}
