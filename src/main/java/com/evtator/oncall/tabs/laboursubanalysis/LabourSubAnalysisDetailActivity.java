/*
 * Hosts LabourSubAnalDetailFragment as a standalone screen for one labour row. createIntent packs
 * the selected row ID, the job row ID and the calling context, as a serializable callback, into
 * the Intent. onCreate reads that callback back along with the fragment. On finish, unsaved
 * differences or a deletion trigger the callback and the RESULT_CHANGES result code. The back key
 * is ignored while the fragment rejects zero hours and minutes.
 */
package com.evtator.oncall.tabs.laboursubanalysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtator.mbsactivities.MBSDetailActivity;
import com.evtator.mbsactivities.MBSListDetailActivity;
import com.evtator.oncall.R;

public class LabourSubAnalysisDetailActivity extends MBSDetailActivity implements LabourSubAnalDetailFragment.ILabourSubAnalysisDetail {

	/**
	 * Result code that LabourSubAnalysisTab checks in onActivityResult to mark the job's labour as
	 * changed.
	 */
	public static final int RESULT_CHANGES = 1001;
	
	private static final long serialVersionUID = -9194898662122441681L;
	
	private LabourSubAnalDetailFragment _detailFragment;
	private LabourSubAnalDetailFragment.ILabourSubAnalysisDetail 				_interface;
	
	private boolean _bDeleted;
	
	public static class ExtraFields extends MBSListDetailActivity.IDetailActivity.ExtraFields
	{
		public static final String Interface = "Interface";
	}

	public static Intent createIntent( Context context, long lSelectedRowID, long lMasterRowID )
	{
		Intent intent = new Intent(context, LabourSubAnalysisDetailActivity.class);
		intent.putExtra("_id", lSelectedRowID);
		intent.putExtra("JobRowID", lMasterRowID);
		
		try
		{
			// The caller must implement the callback interface, which is stored as a Serializable
			// extra.
			LabourSubAnalDetailFragment.ILabourSubAnalysisDetail inter = (LabourSubAnalDetailFragment.ILabourSubAnalysisDetail) context;
			intent.putExtra(ExtraFields.Interface, inter);
		}
		catch( ClassCastException e )
		{
			throw new ClassCastException( context.toString() + " must implement the following interface [" + LabourSubAnalDetailFragment.ILabourSubAnalysisDetail.class.toString() + "]" );
		}
		
		return intent;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		_interface = (LabourSubAnalDetailFragment.ILabourSubAnalysisDetail)_extras.get(ExtraFields.Interface);
		_detailFragment = (LabourSubAnalDetailFragment) super._detailFragment;
    }
	
    @Override
	protected int getLayoutID() 
	{
		return R.layout.labour_sub_anal_detail_fragment;
	}
    
	@Override
	protected int getDetailFragmentID() 
	{
		return R.id.labour_detail_fragment;
	}

	@Override
	protected int getRootViewID() 
	{
		return R.id.LabourDetailRootView;
	}

	@Override
	public void changesMade() 
	{
	}
	
	@Override
	public void onDeleted()
	{
		_bDeleted = true;
		super.onDeleted();
	}
	
	@Override
	public void finish()
	{
		// hasChanges is true only for values differing from the last load or save. A deletion
		// flagged in onDeleted also counts.
		if( _detailFragment.hasChanges() || _bDeleted )
		{
			_interface.changesMade();
			setResult(RESULT_CHANGES);
		}
		
		super.finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// OkTosave shows a toast and returns false when hours and minutes are both zero, so the
		// screen stays open.
		if( !_detailFragment.OkTosave() )
			return;
		
		super.onBackPressed();
	}
	
	@Override
	public boolean checkFormEnabled()
	{
		return true;
	}
}
