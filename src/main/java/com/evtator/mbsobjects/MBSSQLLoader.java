package com.evtator.mbsobjects;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.evtator.oncall.database.MBSDBHelper;

public class MBSSQLLoader extends AsyncTaskLoader<Cursor> {

    String _lstSQL;
    String[] _lstArgs;
    Uri[] _lstUri;
    Cursor mCursor; // the loader keep here a new cursor after loading it, so we can use this cursor later (like getCount) - without reloading the data

    public MBSSQLLoader(Context aContext) {
        super(aContext);
    }

    public MBSSQLLoader(Context aContext, String aSQL, String[] aArgs, Uri[] aUri) {
        this(aContext);
        _lstSQL = aSQL;
        _lstArgs = aArgs;
        _lstUri = aUri;
    }

    // This function is called from a background thread
    @Override
    public Cursor loadInBackground() {
        // This runs on the loader's worker thread. A null cursor is delivered as null and
        // registers no observer.
        Cursor aCursor = MBSDBHelper.executeSQL(_lstSQL, _lstArgs, getContext());

        if (aCursor != null) {
            aCursor.getCount(); // This will make sure the cursor actually went to the db or read from the mem
            registerContentObserver(aCursor, mObserver); // reload when the data behind any of the uris changes
        }

        return aCursor;
    }

    /**
     * A change notification calls onContentChanged. That reloads at once while started, or sets
     * the flag that onStartLoading checks.
     */
    final Loader.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();

    void registerContentObserver(Cursor cursor, ContentObserver observer) {
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (_lstUri != null) {
            for (int i = 0; i < _lstUri.length; i++) {
                // Passing true means a change to any descendant of these URIs also triggers a
                // reload.
                getContext().getContentResolver().registerContentObserver(_lstUri[i], true, observer);
            }
        }
    }

    /**
     * Called when there is new data to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The new cursor is delivered before the old one is closed, so the client is never left
        // holding a closed cursor.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // onStartLoading redelivers the same cursor, so it is closed only when it differs from the
        // new one.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * Starts an asynchronous load of the data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     */
    // WARNING: This function is called from the UI Thread
    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            // The cached cursor is handed straight back and is only reloaded if content changed or
            // nothing is cached.
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    // WARNING: This function is called from the UI Thread
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Called if the task was canceled before it was completed.  Gives us a chance to clean up
     * the data.
     */
    // WARNING: This function is called from the UI Thread

    @Override
    public void onCanceled(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    // WARNING: This function is called from the UI Thread
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(mObserver);

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        // Clearing this makes the next onStartLoading run a fresh load.
        mCursor = null;
    }

    public String getSQL() {
        return _lstSQL;
    }

    public void setSQL(String aSQL) {
        // Changing the SQL, arguments or URIs does not reload by itself. The new values apply on
        // the next load.
        _lstSQL = aSQL;
    }

    public String[] getArgs() {
        return _lstArgs;
    }

    public void setArgs(String[] aArgs) {
        _lstArgs = aArgs;
    }

    public Uri[] getUri() {
        return _lstUri;
    }

    public void setUri(Uri[] aUri) {
        _lstUri = aUri;
    }
}
