/*
 * Wraps a LoaderManager so callers can start a background CursorLoader query by passing its parts
 * directly. initLoader and restartLoader pack the URI, columns, filter, filter arguments and sort
 * order into a Bundle. LoaderManager hands that Bundle back to onCreateLoader, which unpacks it
 * under the same keys. Finished and reset cursors are then forwarded to the client's callbacks.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class MBSCursorLoader 
			 implements LoaderManager.LoaderCallbacks<Cursor> {
	private Context _context = null;
	private MBSCursorLoaderCallBacks _callbacks = null;
	private LoaderManager _loaderManager = null;
	
	public MBSCursorLoader(LoaderManager loaderManager,
			               Context context,
			               MBSCursorLoaderCallBacks callbacks) {
		_loaderManager = loaderManager;
		_context = context;
		_callbacks = callbacks;
	}
	
	public void initLoader(int loaderId,
			               Uri uri,
			               String[] columns,
			               String selection,
			               String[] selectionArgs,
			               String sortOrder) {
		
		//
		// set up the bundle of arguments 
		Bundle args = new Bundle();
		// uri must not be null, since toString is called on it, and the keys written here must
		// match those read in onCreateLoader.
		args.putString("URI", uri.toString());
		args.putStringArray("COLUMNS", columns);
		args.putString("FILTER", selection);
		args.putStringArray("ARGS", selectionArgs);
		args.putString("ORDER", sortOrder);
		
		//
		// perform the initialisation request
		_loaderManager.initLoader(loaderId, args, this);
	}

	public void restartLoader(int loaderId,
			                  Uri uri,
			                  String[] columns,
			                  String selection,
			                  String[] selectionArgs,
			                  String sortOrder) {
		
		//
		// set up the bundle of arguments 
		Bundle args = new Bundle();
		args.putString("URI", uri.toString());
		args.putStringArray("COLUMNS", columns);
		args.putString("FILTER", selection);
		args.putStringArray("ARGS", selectionArgs);
		args.putString("ORDER", sortOrder);
		
		//
		// perform the restart request
		_loaderManager.restartLoader(loaderId, args, this);
	}
	
	//
	// OnCreateLoader override.
	//
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		//
		// unpack the parameters from the bundle
		Uri uri = Uri.parse(args.getString("URI"));
		String[] columns = args.getStringArray("COLUMNS");
		String filter = args.getString("FILTER");
		String[] filterArgs = args.getStringArray("ARGS");
		String sortOrder = args.getString("ORDER");
		
		return new CursorLoader(_context, uri, columns, filter, filterArgs, sortOrder);
	}

	//
	// onLoadFinished override
	//
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// if the client set up callbacks
		if (_callbacks != null) {
			// With no callbacks supplied, loaded cursors stop here and the client never sees them.
			_callbacks.onLoadFinished(loader, data);
		}
	}

	//
	// onLoaderReset 
	//
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// if the client set up callbacks
		if (_callbacks != null) {
			// The client should stop using the cursor it got from onLoadFinished once this is
			// called.
			_callbacks.onLoaderReset(loader);
		}
	}

	
	/**
	 * Callback definitions
	 * 
	 * This allows a client to use the loader.
	 */
	public interface MBSCursorLoaderCallBacks
	{
		public void onLoadFinished(Loader<Cursor> loader, Cursor data);
		public void onLoaderReset(Loader<Cursor> loader);
	}
}
