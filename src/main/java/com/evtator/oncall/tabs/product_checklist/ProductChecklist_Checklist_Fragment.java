/*
 * Lists the checklist rows for one job, equipment number and item number, ordered by Sequence, and
 * passes taps to the host activity through IProdCheckList. The host must call switchRecord, which
 * stores the bind arguments and restarts the Checklist loader. onCreateLoader shows the loading
 * text and returns a loader over the join, and on completion the cursor goes into the adapter. If
 * the host has a detail pane, the first row is then opened. The fragment tracks the selected row
 * id, which is -1 when there is none, and the item number.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSFragment;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

public class ProductChecklist_Checklist_Fragment extends MBSFragment 
	implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * -1 means no row is selected; it is reset whenever the adapter cursor is cleared.
	 */
	private long _lSelectedRecordID = -1;
	private long _lSelectedItemNo = -1;
	
	private String[] _lstArgs;
	
	private ProductChecklistRowAdapter _adapter;
	private MBSListView _lstChecklist;
	
	private IProdCheckList _interface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// The host activity must implement IProdCheckList; a failed cast is rethrown with a
			// clearer message.
			_interface = (IProdCheckList) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement IProdCheckList");
		}		
		
		_jobDB = new JobDBItem(getActivity(), _interface.getJobID());
		// Computed once when the view is built and handed to the adapter; later loads do not
		// refresh it.
		final boolean bSigned = _jobDB.onSiteAndCustNotSigned();
		
		View v = inflater.inflate(R.layout.productchecklist_checklist, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// declare listview, set empty and loading text
		_lstChecklist = (MBSListView) v.findViewById(R.id.lstChecklist);
		_lstChecklist.setNoDataText("There are no checklist items for the selected equipment.");
		_lstChecklist.setLoadingText("Loading checklist records, please wait.");
		// Configuration flag that decides whether rows offer the N/A button.
		final boolean bNA = checkNAButton();
		
		_adapter = new ProductChecklistRowAdapter(getActivity(), null, bSigned, bNA);
		_lstChecklist.setAdapter(_adapter);
		_lstChecklist.setOnItemClickListener(this);
		
		return v;
	}

	/**
	 * Reads Enable_ChecklistNAButton from the configuration table and closes the cursor
	 * afterwards; the result is false when the query returns no cursor.
	 */
	private boolean checkNAButton() {
		boolean bShow = false;
		Cursor c = MBSDBHelper.fetchRecords(
				getActivity().getContentResolver(), 
				DataModule.Configuration.Uri, 
				new String[]{"Enable_ChecklistNAButton"}, 
				null, null, null);
		if (c != null) {
			bShow = MBSCursorHelper.getBoolean(c, "Enable_ChecklistNAButton");
			c.close();
		}
		return bShow;
	}

	/**
	 * Fixed join query whose three placeholders take the job, equipment and item numbers, in that
	 * order.
	 */
	private final String _strSQL = SQLiteQueryBuilder.buildQueryString(false, 
			"ChecklistItems, SystemEquipProdChecklist", 
			new String[]{
				"SystemEquipProdChecklist._id", 
				"SystemEquipProdChecklist.Checked",
				"SystemEquipProdChecklist.TextRequired",
				"SystemEquipProdChecklist.Comments",
				"ChecklistItems.Description",
			}, 
			"JobNumber = ?" +
			" and " +
			"EquipNumber = ?" +
			" and " +
			"ItemNo = ?" +
			" and " + "SystemEquipProdChecklist.ChecklistCode" +
			" = " + "ChecklistItems.ChecklistCode", null, null, 
			"Sequence", null);
	private final Uri[] _lstUri = {DataModule.SystemEquipProdChecklist.Uri, DataModule.ChecklistItems.Uri};
	
	public void switchRecord(long lJobID, long lEquipNo, long lItemNo) {
		_lSelectedItemNo = lItemNo;
		
		// The order must match the JobNumber, EquipNumber and ItemNo placeholders in _strSQL.
		_lstArgs = new String[]{Long.toString(lJobID), Long.toString(lEquipNo), Long.toString(lItemNo)};
		
		getActivity().getSupportLoaderManager()
			.restartLoader(ProductChecklistTab.Loaders.Checklist, null, this);
	}

	private void fillData(Cursor c) {
		swapAdapterCursor(c);
		
		// Only when the host has a detail pane is the first row opened after every load. On an
		// empty list the id is -1, and that value is what gets passed to the host.
		if (_interface.detailFragmentExists()) {
			long lFirstRecordID = getFirstRecordID();
			launchChecklistDetail(lFirstRecordID);
		}
		
		_lstChecklist.isLoaded();
	}

	protected void swapAdapterCursor(Cursor c) {
		_adapter.swapCursor(c);
		if (c == null) {
			// Clearing the cursor also clears the selection.
			_lSelectedRecordID = -1;	
		}
	}

	private long getFirstRecordID() {
		long lReturn = -1;
		
		final ListView lv = _lstChecklist.getListView();
		// Takes the adapter's id for position 0, or returns -1 when the list is empty.
		if (lv.getCount() > 0) {
			final ProductChecklistRowAdapter adpter = (ProductChecklistRowAdapter) lv.getAdapter();
			lReturn = adpter.getItemId(0);
		}
		
		return lReturn;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's row id is used directly as the checklist record id.
		launchChecklistDetail(id);
	}
	
	private void launchChecklistDetail(long lRecordID) {
		_lSelectedRecordID = lRecordID;
		_interface.launchChecklistDetail(lRecordID);
	}
	
	public long getSelectedRecordID() {
		return _lSelectedRecordID;
	}
	
	public long getSelectedItemNo() {
		return _lSelectedItemNo;
	}

	public interface IProdCheckList {
		long getJobID();
		void launchChecklistDetail(long lRecordID);
		boolean detailFragmentExists();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int iID, Bundle args) {
		// Switches the list to its loading text before the query runs.
		_lstChecklist.isLoading();
		
		return new MBSSQLLoader(getActivity(), _strSQL, _lstArgs, _lstUri);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		fillData(c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A reset passes null, which empties the adapter and sets the selection back to -1.
		fillData(null);
	}

	@Override
	public void reloadRecord() {
		// no action required
	}

	@Override
	public void enableFragment(boolean bEnable) {
		// no action required		
	}

	@Override
	public boolean saveRecord() {
		return false;
	}
}
