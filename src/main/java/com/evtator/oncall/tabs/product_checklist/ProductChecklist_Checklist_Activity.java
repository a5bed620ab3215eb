/*
 * Hosts the checklist list fragment for one job, equipment number and item number, which arrive as
 * intent extras, and opens the detail activity for a tapped row. createIntent packs the three
 * values, and onCreate reads them, opens a JobDBItem for the job, inflates the layout and calls
 * switchRecord on the embedded fragment to start its query. As the fragment's IProdCheckList host,
 * it reports that no detail fragment exists, so the list never opens its first row on its own
 * here.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;

public class ProductChecklist_Checklist_Activity extends MBSFragmentActivity_NoSave
	implements ProductChecklist_Checklist_Fragment.IProdCheckList {
	
	private ProductChecklist_Checklist_Fragment _checklist;

	private long _lJobID;
	private long _lEquipNo;
	private long _lItemNo;
	
	public static Intent createIntent(Context context, long lJobID, long lEquipNo, long lItemNo) {
		Intent i = new Intent(context, ProductChecklist_Checklist_Activity.class);

		i.putExtra(ProductChecklist_Checklist_Activity.ExtraFields.JOB_ID, lJobID);
		i.putExtra(ProductChecklist_Checklist_Activity.ExtraFields.EQUIP_NO, lEquipNo);
		i.putExtra(ProductChecklist_Checklist_Activity.ExtraFields.ITEM_NO, lItemNo);

		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the value is already in place during the base
		// class setup.
		_bIsJob = false;
		
		super.onCreate(savedInstanceState);
		
		displayMenu(false);
		
		// Without extras the three ids stay 0 and no JobDBItem is created here, yet switchRecord
		// below still runs with those zeros.
		if (_extras != null) {
			_lJobID = _extras.getLong(ExtraFields.JOB_ID);
			_jobDB = new JobDBItem(this, _lJobID);

			_lEquipNo = _extras.getLong(ExtraFields.EQUIP_NO);
			_lItemNo = _extras.getLong(ExtraFields.ITEM_NO);
		}
		
		setContentView(R.layout.productchecklist_checklist_fragment);
		
		setRootView(R.id.productchecklist_checklist_fragment);
		
		_checklist = (ProductChecklist_Checklist_Fragment)
				getSupportFragmentManager().findFragmentById(R.id.productchecklist_checklist_fragment);
		
		// The fragment must already be present in the inflated layout; switchRecord restarts its
		// loader with these three ids.
		_checklist.switchRecord(_lJobID, _lEquipNo, _lItemNo);

	}
	
	public static class ExtraFields extends MBSFragmentActivity.ExtraFields {

		public static final String JOB_ID = "JOB_ID";
		public static final String EQUIP_NO = "EQUIP_NO";
		public static final String ITEM_NO = "ITEM_NO";
	}

	@Override
	protected void fillData(int iLoaderID, Cursor c) {
		// no loader
	}

	@Override
	protected void enableForm(boolean bEnable) {
	}

	@Override
	public void launchChecklistDetail(long lRowID) {
		// The detail activity receives the tapped row id together with the job id.
		startActivity(ProductChecklist_ChecklistDetail_Activity.createIntent(this, lRowID, _lJobID));
	}
	
	@Override
	public long getJobID() {
		return _lJobID;
	}

	@Override
	public boolean detailFragmentExists() {
		// Returning false stops the list fragment from opening its first record after each load.
		return false;
	}

	@Override
	public boolean checkFormEnabled() {
		return false;		
	}
	

}
