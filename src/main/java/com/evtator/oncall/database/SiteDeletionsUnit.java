/*
 * Deletes a site and all its SiteSystems rows in one transaction on the writable database. The
 * SiteID is first resolved to a row id through the content resolver. Child systems are then
 * deleted before the site row. Any failure rolls back both deletions, and observers of the Sites
 * URI are notified only after a commit.
 */
package com.evtator.oncall.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.logging.ErrorHandling;

public class SiteDeletionsUnit extends AbstractDeletionsUnit
{
	public SiteDeletionsUnit( Context context ) 
	{
		super( context );
	}

	
	/**
	 * Returns true without deleting anything when no site has this SiteID. It returns false only
	 * when the deletions were rolled back.
	 */
	public boolean deleteSiteAndAssociatedSystems( String siteID )
	{
		boolean bSuccess = true;
		long siteRowID = getSiteRowID(siteID);
		if ( siteRowID != -1 )
		{
			DBOpenHelper dbHelper = DBOpenHelper.getInstance();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			MBSDBHelper.startTransaction(db);
			// only committed once both deletions have gone through
			bSuccess = false;
			try
			{
				deleteSystemsForSite( siteID, db );
				deleteSite( siteRowID, db );
				bSuccess = true;
			}
			catch( DeletionException e ) 
			{
	            // A toast is shown only when the context is an Activity. The error is logged
	            // either way.
	            if ( _context instanceof Activity )
				{
					Toast.makeText( _context, "Failed to delete site.\n[" + e.getMessage() + "]", 
							    Toast.LENGTH_LONG ).show();	
				}			
	            ErrorHandling.LogException( e );
			}
			catch( Exception e ) 
			{
				ErrorHandling.LogException(_context, e );
			}
			finally
			{
				// Ends the transaction opened above exactly once, committing only when both
				// deletions went through.
				if ( bSuccess )
					MBSDBHelper.commitTransaction(db);
				else
					MBSDBHelper.rollbackTransaction(db);
			}		
			
			if( bSuccess )
			{
				_context.getContentResolver().notifyChange( DataModule.Sites.Uri, null );
			}
		}
		
		return bSuccess;
	}

	
	private void deleteSystemsForSite( String siteID, SQLiteDatabase db ) throws DeletionException
	{
		if( !deleteAllChildRecords( "SiteSystems",   
	                                "SiteID = ?", 
	                                new String[] { siteID }, db ) )
		{
			throw new DeletionException( "Failed to delete site system records" );
		}
	}

	
	private void deleteSite( long rowID, SQLiteDatabase db ) throws DeletionException
	{
		int deleteCount = db.delete( "Sites", "_id=" + rowID, null );
		
        // Zero deleted rows counts as a failure, so the whole transaction rolls back.
        if( deleteCount == 0 ) 
            throw new DeletionException( "Failed to delete site record" );	
	}

	
	private long getSiteRowID( String siteID )
	{
		ContentValues siteIDCV = new ContentValues();
		siteIDCV.put( "SiteID", siteID );
		return MBSDBHelper.getRowID( _resolver, DataModule.Sites.Uri, siteIDCV );
	}
}
