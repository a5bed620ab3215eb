/*
 * Lists the parts used on one job. onCreateView inflates the layout, attaches a
 * PartsUsedRowAdapter with no cursor yet and starts the PARTS loader, whose query joins PartsUsed
 * to Products for the job in _lRowID. Results pass through onLoadFinished and populateList into
 * privatePopulateList, which swaps the cursor into the adapter. Adding opens PartSelection, and
 * deletions go to the PartsUsed URI.
 */
package com.evtator.oncall.tabs.parts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSListFragment;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;

public class PartsListFragment extends MBSListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	private PartsUsedRowAdapter _adapter;
	private MBSListView _lstParts;
	private final String _strSQL;
	private final Uri[] _lstUri;
	
	private static class Loaders
	{
		/**
		 * Loader IDs live in the activity's loader manager; PartsDetailFragment uses 1, so this 0
		 * keeps the two apart.
		 */
		private static final int PARTS = 0;
	}
	
	public PartsListFragment()
	{
		String strTable = DataModule.PartsUsed.TABLENAME;
		
		String strProductsTable = "Products";
//Sql statement
		_strSQL = "Select " + strTable + "._id, " + strTable + ".ProductCode, " + strTable + ".QuantityUsed, " + strTable + ".SerialNumber, " 
				+ strProductsTable + ".Description from " + strTable 
				+ ", " + strProductsTable + " where " 
				+ strTable + ".JobNumber = ?" 
				+ " and " + strTable + ".ProductCode = " + strProductsTable + ".ProductCode;";
				
		_lstUri = new Uri[2];
		_lstUri[0] = DataModule.PartsUsed.Uri;
		_lstUri[1] = DataModule.Products.Uri;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.parts_list, container, false);
		// The view returned by the base class is ignored; this fragment's own inflated layout is
		// what gets returned.
		super.onCreateView(inflater, container, savedInstanceState);
		
		_adapter = new PartsUsedRowAdapter(getActivity(), null);	

		_lstParts = (MBSListView) v.findViewById(R.id.lstParts);
		_lstParts.setAdapter(_adapter);
		
		_lstParts.setNoDataText("There are no parts for the current job.");
		_lstParts.setLoadingText("Loading part records, please wait.");
		
		//Start the loader
		getActivity().getSupportLoaderManager().initLoader(Loaders.PARTS, null, this);
		
		return v;
	}

	@Override
	protected Class<?> getAddClass() 
	{
		return PartSelection.class;
	}

	@Override
	protected Uri getDeletionUri() 
	{
		return DataModule.PartsUsed.Uri;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		Loader<Cursor> result = null;
		
		String[] strParams = new String[1];
		strParams[0] = Long.toString(_lRowID);
		
		result = new MBSSQLLoader(getActivity(), _strSQL, strParams, _lstUri);
		
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		//Determine which loader has just finished producing results
		switch(loader.getId())
	    {
	    	// Results from loader IDs other than PARTS are ignored.
	    	case Loaders.PARTS:
	    		populateList(data);
	    		break;
	    }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// Passing null makes the adapter drop the old cursor, which the loader is about to
		// release.
		populateList(null);
	}
	
	@Override
	protected int getAddButtonID() {return R.id.btnAdd;}
	
	@Override
	protected void privatePopulateList(Cursor cursor) 
	{
		// An empty result still notifies _listInterface and is still swapped in, so the list shows
		// no rows.
		if (cursor == null || cursor.getCount() == 0)
		{
			_listInterface.onEmptyCursor();
		}
		
		_adapter.swapCursor(cursor);
	}

	@Override
	protected int getMBSListID() 
	{
		return R.id.lstParts;
	}

	@Override
	protected int getListID() 
	{
		return -1;
	}

	@Override
	protected int getListContextMenuID() 
	{
		return R.menu.delete;
	}
}
