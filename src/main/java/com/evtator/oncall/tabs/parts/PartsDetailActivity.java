/*
 * Shows one PartsUsed row in PartsDetailFragment on its own screen. createIntent packs the part
 * row ID and the job row ID. onCreate loads the job record, which checkFormEnabled asks whether
 * editing is allowed, and then points the fragment at the row. Saving, change detection, menu
 * items and the back-press check are handed to the fragment.
 */
package com.evtator.oncall.tabs.parts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;

public class PartsDetailActivity extends MBSFragmentActivity implements MBSDetailFragment.DetailFragmentInterface
{
	private PartsDetailFragment _partDetail;
	
	/**
	 * The part row goes under "_id" and the job row under "JobRowID"; only "JobRowID" is read in
	 * this class.
	 */
	public static Intent createIntent(Context context, long lRowID, long lJobRowID)
	{
		Intent intent = new Intent(context, PartsDetailActivity.class);
		intent.putExtra("_id", lRowID);
		intent.putExtra("JobRowID", lJobRowID);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		_bIsJob = false;
		
		super.onCreate(savedInstanceState);
		
		setRootView(R.id.PartDetailRootView);
		
		displayMenu(false);
		
		// Without extras _jobDB is not assigned here, and checkFormEnabled would then use whatever
		// value it already holds.
		if (_extras != null)
		{
			long lJobRowID = _extras.getLong("JobRowID");
			
			_jobDB = new JobDBItem(this, lJobRowID);
		}

		setContentView(R.layout.parts_detail_fragment);
		
		// The fragment exists only after setContentView inflates the layout, so this lookup must
		// follow that call.
		_partDetail = (PartsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.parts_detail_fragment);
		
		_partDetail.switchRecord(_lRowID);
	}
	
	@Override
	public void onDeleted()
	{
		finish();
	}

	@Override
	protected boolean saveRecord()
	{
		return _partDetail.saveRecord();
	}
	
	@Override
	public boolean checkFormEnabled()
	{
		return _jobDB.onSiteAndCustNotSigned();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The fragment handles the item first, for example Delete; the base class sees only items
		// the fragment declines.
		boolean bResult = _partDetail.onOptionsItemSelected(item);
		
		if (!bResult)
		{
			bResult = super.onOptionsItemSelected(item);
		}
		
		return bResult;
	}

	@Override
	public void onBackPressed()
	{
		// When OkTosave fails, the fragment shows a toast and the back press is swallowed. For
		// example, a quantity of 0 keeps the user on this screen.
		if (_partDetail.OkTosave())
			super.onBackPressed();
	}

	/**
	 * Left empty because the fragment runs its own loader and fills its own fields.
	 */
	@Override
	protected void fillData(int iToken, Cursor cursor) {}

	@Override
	protected void enableForm(boolean b) {}

	@Override
	protected boolean saveRequired()
	{
		return _partDetail.saveRequired();
	}
}
