/*
 * Shows the forms for one job as a list of form names, filled by a loader from the forms content
 * provider. onCreateView inflates the layout, sets the MBSListView's loading and empty texts and
 * cursor listeners, attaches an adapter with no cursor yet, then starts loader 0 on the job URI.
 * The other hooks return -1 or null, so the list view ID is the only one this fragment supplies.
 */
package com.evtator.oncall.tabs.forms;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evtator.mbsfragments.MBSListFragment;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormsContentProvider;

public class FormsListFragment extends MBSListFragment {

	/**
	 * "_id" is in the projection because SimpleCursorAdapter needs a column of that name;
	 * "FormName" becomes the row text.
	 */
	final String[] _lstCols = new String[] { "_id", "FormName" };
	
	MBSListView _lstForms;
	
	@Override
	protected int getListID() { return  -1; }

	@Override
	protected int getAddButtonID() { return  -1; }

	@Override
	protected int getMBSListID() {
		return R.id.lstForms;
	}

	@Override
	protected int getListContextMenuID() {
		return  -1;
	}

	@Override
	protected Class<?> getAddClass() {
		return null;
	}

	@Override
	protected void privatePopulateList(Cursor cursor) {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final int iForms = R.layout.forms_fragment_list;
		View view = inflater.inflate(iForms, container, false);
		// This runs after this fragment's own layout is inflated, and its return value is not
		// used, so the view returned is always this layout.
		super.onCreateView(inflater, container, savedInstanceState);

		_lstForms = view.findViewById(R.id.lstForms);
		_lstForms.setLoadingText("Loading forms, please wait.");
		_lstForms.setNoDataText("No forms for this job.");
		_lstForms.setOnEmptyCursorListener(this);
		_lstForms.setOnUpdatedCursorListener(this);
		

		String[] fromColumns = new String[]{"FormName"};
		int[] toViews = new int[] {android.R.id.text1};

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
															  android.R.layout.simple_list_item_1,
															  null,
															  fromColumns, toViews,
															  0
		);
		_lstForms.setAdapter(adapter);

		// Prepare the loader.  Either re-connect with an existing one, or start a new one.
		Uri uriForms = OnCallFormsContentProvider.URIS.JOBID_URI.buildUpon().appendPath(Long.toString(_lRowID)).build();
		// The job ID in _lRowID is the last path segment, e.g. job 42 gives JOBID_URI/42. Rows are
		// sorted by "_id" with no selection.
		_lstForms.initLoader(0,
							 uriForms,
				             _lstCols,
				             null, null,
				             "_id",
				             getLoaderManager());
		return view;

	}
	@Override
	protected Uri getDeletionUri() {
		return null;
	}

}
