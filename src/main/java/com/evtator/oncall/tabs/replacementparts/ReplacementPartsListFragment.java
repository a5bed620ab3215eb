/*
 * Lists the replacement parts for one job, showing a product code and a description on each row.
 * onCreateView inflates the layout, calls the base implementation, sets the list's loading and
 * empty texts, and registers this fragment as the list's cursor-update listener. It then binds a
 * SimpleCursorAdapter and starts a loader on a content URI built from the fragment's _lRowID. The
 * add, context-menu and deletion hooks return null or -1.
 */
package com.evtator.oncall.tabs.replacementparts;

import android.content.ContentUris;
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
import com.evtator.oncall.database.contentProviders.SystemmaintreplacementpartsContentProvider;

public class ReplacementPartsListFragment extends MBSListFragment {
	
	private MBSListView _lstReplacementParts;
	/**
	 * Columns requested from the provider; _id is included because SimpleCursorAdapter requires
	 * that column.
	 */
	private String[] _lstCols = {
			"_id",
			"ProductCode",
			"Description"
	};
	
	/****************************/
    /*  Overridden View Methods */
	/****************************/
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.replacement_parts_list, container, false);
    	
    	// The view returned by the base call is discarded; the view inflated above is the one this
    	// method returns.
    	super.onCreateView(inflater, container, savedInstanceState);
		
    	_lstReplacementParts = (MBSListView)result.findViewById(getMBSListID());
		_lstReplacementParts.setLoadingText("Loading replacement parts items, please wait.");
		_lstReplacementParts.setNoDataText("No replacement parts items for this job.");
		_lstReplacementParts.setOnUpdatedCursorListener(this);
		
		// This array pairs with idView by index: ProductCode fills R.id.CodeData and Description
		// fills R.id.DescriptionData.
		String[] lstColNames = new String[] {
		"ProductCode",
		"Description",
		};
		
		// Each of the cursor columns maps to one of the UI Components of the replacement part row.
		int[] idView      = new int []{R.id.CodeData, R.id.DescriptionData};
		
		// Create the cursor adapter and initialize the loader.
		SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.row_adapter_code_desc, null, lstColNames, idView, 0);
		_lstReplacementParts.setAdapter(mAdapter);
		// Appends _lRowID as the last path segment, so row 42 gives JOBNUMBER_FIELD_CONTENT_URI
		// followed by /42.
		Uri baseUri = ContentUris.withAppendedId(SystemmaintreplacementpartsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, _lRowID);
		// Loader 0 uses no selection and sorts by _id; the adapter starts with a null cursor, so
		// rows appear once the loader delivers one.
		_lstReplacementParts.initLoader(0, baseUri, _lstCols, null, null, "_id", getLoaderManager());
        
		return result;
    }

	/******************/
	/*  Unused Methods */
	/******************/
	@Override
	protected void privatePopulateList(Cursor cursor) {}
	@Override
	protected Class<?> getAddClass() {
		return null;
	}
	@Override
	protected int getListID() {
		return -1;
	}
	@Override
	protected int getListContextMenuID() {
		return -1;
	}
	@Override
	protected Uri getDeletionUri() {
		return null;
	}
	
	/*****************************/
	/*  Overridden Base Methods  */
	/*****************************/
	@Override
	protected int getAddButtonID() {
		return R.id.btnAdd;
	}
	
	@Override
	protected int getMBSListID() {
		return R.id.lstReplacementParts;
	}
	
}
