/*
 * Lists the history records of the current job, highest call and action number first, and opens
 * HistoryDetails for a tapped row. The list view runs its own loader against the job-number URI
 * and feeds HistoryRowAdapter, so fillData is left empty.
 */
package com.evtator.oncall.tabs.history;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.contentProviders.JobhistoryContentProvider;

public class HistoryList extends MBSFragmentActivity_NoSave implements AdapterView.OnItemClickListener
{	
	private final String[] _strColumns = new String[] { 
		"_id",
		"CallNumber",
		"CallActionNumber",
		"StartedDateTime",
	    "Engineer"
	};

	private final String _strSort = "CallNumber DESC, CallActionNumber DESC";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.history_list);
		setRootView(R.id.HistoryListRootView); 
		setMenu(R.menu.default_job_menu); 
		
		MBSListView lv = (MBSListView)findViewById(R.id.lstHistory);
		
		// The adapter starts without a cursor; the loader started below supplies one.
		lv.setAdapter(new HistoryRowAdapter(this, null));
		lv.setNoDataText("There are no history records for the current job.");
		lv.setLoadingText("Loading history records, please wait.");
		lv.setOnItemClickListener(this);
		
		// Appends the job row ID to the job-number URI, e.g. row 7 gives
		// JOBNUMBER_FIELD_CONTENT_URI/7.
		Uri uri = ContentUris.withAppendedId(JobhistoryContentProvider.JOBNUMBER_FIELD_CONTENT_URI, _lRowID);
		Log.i("OOH", "HistoryList: " + uri.toString());
		lv.initLoader(0, uri, _strColumns, null, null, _strSort, getSupportLoaderManager());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
		Intent detailIntent = new Intent(this, HistoryDetails.class);
		// id is the clicked row's _id column from the cursor, passed on as "_id" for
		// HistoryDetails.
		detailIntent.putExtra("_id", id);
		startActivity(detailIntent);
	}
	
	@Override
	protected void fillData(int loader, Cursor data)
	{
		return;
	}
	
	@Override
	protected void enableForm(boolean bEnable)
	{
	}

	@Override
	public boolean checkFormEnabled()
	{
		return false;
	}
}
