/*
 * Shows the current job's equipment or system checklist in a list fed by a cursor loader. onCreate
 * picks a code type from the checklist-type extra and builds a ChecklistRowAdapter from the
 * form-enabled flag and the configuration's N/A-button setting. It then sends row taps to
 * Checklist_ExtraDetails and starts the loader. onCreateLoader asks the job for the checklist SQL,
 * and fillData swaps the resulting cursor into the adapter. Row edits are written straight to the
 * content provider, so saveRecord has nothing to write.
 */
package com.evtator.oncall.tabs.checklist;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.content.Loader;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

public class CheckList extends MBSFragmentActivity_NoSave {
	private final int LOADER_CHECKLIST  = 0x00;
	
	private ContentResolver _resolver;
	private ChecklistRowAdapter _adapter;

	private MBSChecklist.ChecklistTypes _checklistType;
	
    /**
     * Projection passed to the job's checklist SQL. The cursor adapter uses the _id column as each
     * row's id, and the row adapter reads Description, Text, Checked and TextRequired from these
     * columns.
     */
    private final String[] _lstCols = { "JobChecklist._id", 
			 								 "JobChecklist.DateChecked", 
			 								 "JobChecklist.Text", 
			 								 "JobChecklist.Checked",
			 								 "JobChecklist.TextRequired",
			 								 "JobChecklist.CheckListCode",
			 								 "ChecklistItems.Description" };     
    
    private String _strCodeType;
	public static class ExtraFields {
		public static final String CHECKLIST_TYPE = "ChecklistType"; 
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_list); 
		setRootView(R.id.ChecklistTabRootView);
		
		setMenu(R.menu.default_job_menu);
		
		// Setup happens only when extras were supplied; without them no adapter, listener or
		// loader is created.
		if(_extras != null) {
			_resolver = getContentResolver();
			
			_checklistType = (MBSChecklist.ChecklistTypes) _extras.get(ExtraFields.CHECKLIST_TYPE);
			
			// Equipment checklists use code "E", and every other type falls to "S". The code
			// filters the checklist SQL built in onCreateLoader.
			switch (_checklistType) {
				case ctEquipment:
					_strCodeType = "E";
					break;
				default: //ctSystem
					_strCodeType = "S";
					break;
			}
			
			final boolean bShowNA = checkNAButton();
			 
			_adapter = new ChecklistRowAdapter(this, _bFormEnabled, bShowNA);
			
			MBSListView view = (MBSListView) findViewById(R.id.lstCheck);
			
			view.setAdapter(_adapter);
			
			view.setNoDataText("There are no checklist items for the current job.");
			view.setLoadingText("Loading checklist records, please wait");
			view.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                    // The tag is the ChecklistData set in ChecklistRowAdapter.bindView, which
                    // carries the description; id is the cursor's _id for the tapped row.
                    ChecklistRowAdapter.ChecklistData detail = (ChecklistRowAdapter.ChecklistData) v.getTag();

                    Intent intent = new Intent(CheckList.this, Checklist_ExtraDetails.class);

                    intent.putExtra("_id",  id );
                    intent.putExtra("Description",  detail.getDescription() );
                    intent.putExtra("FormEnabled", _bFormEnabled);
                    intent.putExtra(ExtraFields.CHECKLIST_TYPE, _checklistType);
                    CheckList.this.startActivity(intent);
                }
            });

			getSupportLoaderManager().initLoader(LOADER_CHECKLIST, null, this);
		}

	} 

	/**
	 * Reads Enable_ChecklistNAButton from the configuration table, and returns false when the
	 * query gives no cursor.
	 */
	private boolean checkNAButton()
	{
		boolean result = false;
		Cursor data = MBSDBHelper.fetchRecords(_resolver, DataModule.Configuration.Uri, new String[]{"Enable_ChecklistNAButton"},null,null,null);
		if (data != null)
		{
			result = MBSCursorHelper.getBoolean(data, "Enable_ChecklistNAButton");
			data.close();
		}

		return result;
	}
	
	@Override
	public boolean checkFormEnabled() {

		// System checklists are editable only while _jobDB.onSiteAndCustNotSigned() holds; every
		// other type is always editable.
		switch (_checklistType)
		{
			case ctSystem:
				return _jobDB.onSiteAndCustNotSigned();

			default:
				return true;
		}

	}
	
	@Override
	protected void enableForm(boolean bEnabled) {
		// The adapter applies the flag to rows as they are bound.
		_adapter.setEnabled(bEnabled);
	}

	@Override
	public void fillData(int id, Cursor data) {
		switch(id)
		{
		case LOADER_CHECKLIST:
			// Only the checklist loader's cursor is handled; other ids are ignored.
			_adapter.swapCursor(data);
			break;
		}
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Tables the loader watches for changes
        Uri[] uris = {DataModule.JobChecklist.Uri, DataModule.ChecklistItems.Uri};

        JobDBItem.SQLAndArgs data = _jobDB.getChecklistSQL(_lstCols, _strCodeType);
			
		// Because the loader reloads when either watched table changes, updates written by the row
		// adapter refresh this list.
		return new MBSSQLLoader(this, data.getSQL(), data.getArgs(), uris);
	}

	@Override
    protected boolean saveRecord() {
        return true ;
    }
}
