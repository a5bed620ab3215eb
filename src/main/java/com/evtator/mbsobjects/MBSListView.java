/*
 * A compound view that inflates a ListView together with a loading/empty panel and acts as its own
 * LoaderManager callback. initLoader and restartLoader pack the query into a Bundle under fixed
 * keys, and onCreateLoader unpacks it into a CursorLoader. Results go through swapCursor into a
 * CursorAdapter, which then notifies the empty and updated listeners. The child views are looked
 * up only after inflation, so setAdapter and the state methods need onFinishInflate to have run.
 */
package com.evtator.mbsobjects;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

/**
 * Item clicks from the inner list arrive here and are forwarded to the listener the caller
 * registered.
 */
public class MBSListView extends RelativeLayout implements android.widget.AdapterView.OnItemClickListener,LoaderManager.LoaderCallbacks<Cursor>
{
	private ListAdapter _adapter;
	private ListView _lst;
	private RelativeLayout _layoutLoading;
	private ProgressBar _progress;
	private TextView _txtPrompt;

	private boolean _bLoading = false;
	/**
	 * A menu resource ID of 0 means no context menu is inflated.
	 */
	private int _contextMenuID = 0;
	
	private String _strLoading = "Loading Data, please wait.";
	private String _strNoData = "No data available.";
	
	private MBSListViewEmptyCursorListener _emptyCursorListener = null;
	private AdapterView.OnItemClickListener _itemClickListener = null;
	private MBSListViewCursorUpdatedListener _updatedCursorListener = null;
		
	public MBSListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()  
	{
		super.onFinishInflate();

		LayoutInflater layout = LayoutInflater.from(getContext());
		layout.inflate(R.layout.mbs_list_view, this);

		setupViewItems();	
	}

	
	private void setupViewItems()
	{
		// In the layout editor the child views are not looked up, so the fields stay null.
		if (!isInEditMode())
		{
			_lst = (ListView) findViewById(R.id.listView);
			_layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);	
			
			_lst.setOnItemClickListener(this);
			_progress = (ProgressBar) findViewById(R.id.progressBar);
			_txtPrompt = (TextView) findViewById(R.id.txtPrompt);
			
			// The loading panel doubles as the empty view, so it shows whenever the adapter has no
			// rows, whether the data is loading or there is none.
			_lst.setEmptyView(_layoutLoading);
			
			isLoaded();
		}		
	}
	
	
	/**
	 * The view's context must be an Activity, or this cast throws.
	 */
	public void registerForContextMenu()
	{
		((Activity) getContext() ).registerForContextMenu(_lst);	
	}
	
	
	public void registerForContextMenu(int nContextMenuID)
	{
		registerForContextMenu();
		_contextMenuID = nContextMenuID;	
	}
	
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		if (_contextMenuID != 0)
		{
			MenuInflater inflater = ((Activity) getContext() ).getMenuInflater();
			inflater.inflate(_contextMenuID, menu);
		}
		
		super.onCreateContextMenu(menu);
	}
	
	
	public ListView getListView()
	{
		return _lst;
	}
	
	
	public void setAdapter(ListAdapter adp)
	{
		_adapter = adp;
		_lst.setAdapter(_adapter);
	}
	
	
	/**
	 * Must be paired with isLoaded, because _bLoading decides which text the later setLoadingText
	 * and setNoDataText calls display.
	 */
	public void isLoading()
	{
		_bLoading = true;
		_progress.setVisibility(View.VISIBLE);
		_txtPrompt.setText(_strLoading);
	}
	
	public void isLoaded()
	{
		_bLoading = false;
		_progress.setVisibility(View.GONE);
		_txtPrompt.setText(_strNoData);
	}
	
	
	/**
	 * The shown prompt is updated at once only while loading. Otherwise the new text waits for the
	 * next isLoading call.
	 */
	public void setLoadingText(String sText)
	{
		_strLoading = sText;
		
		if (_bLoading)
			_txtPrompt.setText(_strLoading);
	}
	

	public void setNoDataText(String sText)
	{
		_strNoData = sText;
		
		if (!_bLoading)
			_txtPrompt.setText(_strNoData);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int iPos, long lID) 
	{
		if (_itemClickListener != null)
			_itemClickListener.onItemClick(parent, v, iPos, lID);
	}
	
	
	/**
	 * LoaderManager reuses an existing loader with the same ID and ignores these arguments. Use
	 * restartLoader when the query changes.
	 */
	public void initLoader(int nLoaderID, Uri contentURI, String[] vFields, String sWhereClause, String[] vWhereVals, String sOrderBy, LoaderManager lm)
	{
		Bundle bndlArgs = new Bundle();
		
		bndlArgs.putString("URI", contentURI.toString());
		bndlArgs.putStringArray("COLUMNS", vFields);
		bndlArgs.putString("FILTER", sWhereClause);
		bndlArgs.putStringArray("ARGS", vWhereVals);
		bndlArgs.putString("ORDER", sOrderBy);
		lm.initLoader(nLoaderID, bndlArgs, this);
	}
	

	public void restartLoader(int nLoaderID, Uri contentURI, String[] vFields, String sWhereClause, String[] vWhereVals, String sOrderBy, LoaderManager lm)
	{
		Bundle bndlArgs = new Bundle();
		
		bndlArgs.putString("URI", contentURI.toString());
		bndlArgs.putStringArray("COLUMNS", vFields);
		bndlArgs.putString("FILTER", sWhereClause);
		bndlArgs.putStringArray("ARGS", vWhereVals);
		bndlArgs.putString("ORDER", sOrderBy);
		lm.restartLoader(nLoaderID, bndlArgs, this);
	}

	

	///////////////////////////////////////////////////////////////////////////////////////////
	// ----------------------------  Cursor Support Functions --------------------------------//
	// Simple Loader methods for non-activity/fragment classes
	///////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		isLoading();
		swapCursor(null);	 // Clear the list immediately while loading.
	
		// The keys must match those written by initLoader and restartLoader.
		Uri contentURI = Uri.parse(args.getString("URI"));
		String[] vFields = args.getStringArray("COLUMNS");
		String sWhereClause = args.getString("FILTER");
		String[] vWhereArgs = args.getStringArray("ARGS");
		String sOrderBy = args.getString("ORDER");
		
		// Now create and return a CursorLoader that will take care of the query
		return new CursorLoader(getContext(), contentURI, vFields, sWhereClause, vWhereArgs, sOrderBy);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
	{
		isLoaded();
		swapCursor(cursor);
	}
	
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		swapCursor(null);
	}

	
	/**
	 * Only a CursorAdapter is handled. For any other adapter this returns null and no listener
	 * fires. The old cursor is returned, not closed.
	 */
	public Cursor swapCursor(Cursor cursor)
	{
		Cursor prevCursor = null;
		
		if (_adapter instanceof CursorAdapter)
		{
			prevCursor = ((CursorAdapter) _adapter).swapCursor(cursor);
		
			if (_emptyCursorListener != null)
			{
				// This also fires on the null swap made in onCreateLoader and onLoaderReset, not
				// only for a query that returns no rows.
				if (cursor == null || cursor.isClosed() || cursor.getCount() == 0)
					_emptyCursorListener.onEmptyCursor();
			}
		
			if (_updatedCursorListener != null)
				_updatedCursorListener.onUpdatedCursor(cursor);
		}
		
		return prevCursor;
	}
	

	public interface MBSListViewEmptyCursorListener
	{
		public void onEmptyCursor();
	}
	
	public interface MBSListViewCursorUpdatedListener
	{
		public void onUpdatedCursor(Cursor cursor);
	}

	
	public void setOnEmptyCursorListener(MBSListViewEmptyCursorListener emptyCursorListener)
	{
		_emptyCursorListener = emptyCursorListener;
	}
	
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) 
	{
		_itemClickListener = onItemClickListener;
	}
	
	
	public void setOnUpdatedCursorListener(MBSListViewCursorUpdatedListener updatedCursorListener)
	{
		_updatedCursorListener = updatedCursorListener;
	}
	
	
	/**
	 * Reads the field from the row whose ID matches lID. Returns "" when the adapter is not
	 * cursor-based, the cursor has no records or no row has that ID.
	 */
	public String getStringValForID(long lID, String sDisplayField)
	{
		String sVal = "";
				
		if (_adapter instanceof CursorAdapter)
		{
			Cursor curCur = ((CursorAdapter) _adapter).getCursor();
				
			if (MBSCursorHelper.hasRecords(curCur))
			{
				CursorAdapter cadp = (CursorAdapter) _adapter;
				
				for (int i = 0; i < cadp.getCount(); i++)
				{
					// Scans adapter positions for the ID. moveToPosition leaves the shared cursor
					// on the matching row.
					if (cadp.getItemId(i) == lID && curCur.moveToPosition(i))
					{
						sVal = MBSCursorHelper.getString(curCur, sDisplayField);
						break;
					}
				}
			}
		}
				
		return sVal;
	}

}
