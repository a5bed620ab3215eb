package com.evtator.oncall.MainPage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evtator.mbsjson.generation.UnlinkJobJSONGeneration;
import com.evtator.mbsjson.jsonhandling.job.JobJSONItem;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobUpdateAttachmentsContentProvider;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JobUpdateDialog extends AlertDialog implements DialogInterface.OnClickListener
{
	private final long _lUpdateRowID;
	private final long _lJobRowID;
	private final long _lCallNo;
	private final long _lCallAction;

	private final Cursor _cursor;
	
	public JobUpdateDialog(Context context, Cursor cursor)
	{
		super(context);
		
		_cursor = cursor;
		
		if (MBSCursorHelper.cursorOpen(_cursor) && _cursor.getCount() > 0)
		{
			_cursor.moveToFirst();
			_lUpdateRowID = MBSCursorHelper.getLong(cursor, "_id");
			_lJobRowID = MBSCursorHelper.getLong(cursor, "JobID");

			JobDBItem dbJob = new JobDBItem(getContext(), _lJobRowID);
			_lCallNo = dbJob.getCallNo();
			_lCallAction = dbJob.getCallActionNo();

			setUpDialog();
		}
		else
		{
			_lUpdateRowID = _lJobRowID = _lCallAction = _lCallNo = -1;
		}
	}
	
	private void setUpDialog()
	{
		this.setCancelable(false);
		this.setTitle("Job Update Received");
	    
	    this.setMessage("An update has been received for job " + _lCallNo + "/" + _lCallAction + "\n\nIf you accept this update any modifications including checklist, product checklist and parts will be lost.\n\nDo you wish to accept this update?");
	    
	    this.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", this);
	    this.setButton(AlertDialog.BUTTON_NEGATIVE, "No", this);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int id)
	{
		if (id == DialogInterface.BUTTON_POSITIVE)
		{
			if (updateJob())
			{
				deleteRecord();
			}
		}
		else if (id == DialogInterface.BUTTON_NEGATIVE)
		{
			deleteUpdateAttachments();
			deleteRecord();
		}
	}
	
	private void deleteUpdateAttachments()
	{
		Uri.Builder builder = JobUpdateAttachmentsContentProvider.URIS.JOBNUMBER_URI.buildUpon();
		builder.appendPath(Long.toString(_lJobRowID));
		Uri uri = builder.build();
		
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
		
		if (MBSCursorHelper.cursorOpen(cursor))
		{
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				long lID = MBSCursorHelper.getLong(cursor, "_id");
				String strFileName = MBSCursorHelper.getString(cursor, "FileName"); 
				
				try
				{
					File file = new File(strFileName);
					file.delete();								
					
					Uri.Builder builder2 = JobUpdateAttachmentsContentProvider.URIS.ID_URI.buildUpon();
					builder2.appendPath(Long.toString(lID));
					Uri uri2 = builder2.build();
					
					getContext().getContentResolver().delete(uri2, null, null);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	private boolean deleteRecord()
	{
		if (_lUpdateRowID != -1)
		{
			ContentResolver cr = getContext().getContentResolver();
			return MBSDBHelper.deleteRecord(cr, DataModule.JobUpdates.Uri, _lUpdateRowID);
		}
		else
		{
			return true;
		}
	}
	
	private boolean updateJob()
	{
		boolean success = false;
		
		try
		{
			String jsonStr = MBSCursorHelper.getString(_cursor, "JSON");
			if (jsonStr.length() > 0)
			{
				JSONObject json = new JSONObject(jsonStr);
				JobJSONItem jobJSON = new JobJSONItem(getContext());
				
				jobJSON.importJSON(json);
				
				JobsStore jobStore = new JobsStore(getContext());
				Cursor c = jobStore.getLinkedJobsByRowId(_lJobRowID);
				
				boolean unlinkCall = false;
				int state;
				
				while (c.moveToNext())
				{
					state = MBSCursorHelper.getInt(c, "State");
						
					if (state != DataModule.JobState.New && state != DataModule.JobState.Declined && state != DataModule.JobState.Deleted)
					{
						jobJSON.CallDetails().setJobLinkId(0);
						unlinkCall = true;
						break;
					}
				}
				c.close();

				if (unlinkCall)
				{
					JobsStore.Job job = jobStore.getJob(_lJobRowID);					
					new UnlinkJobJSONGeneration(getContext()).CreateAndAddUnlinkMobileTransaction(job);
				}
					
				if (jobJSON.updateExistingJob(_lJobRowID))
				{
					copyAttachments();
					success = true;
				}
			}
		}
		catch (JSONException e)
		{		
			ErrorHandling.LogException(getContext(), e);
		}
		
		return success;
	}
	
	private void copyAttachments()
	{
		Uri.Builder builder = JobUpdateAttachmentsContentProvider.URIS.JOBNUMBER_URI.buildUpon();
		builder.appendPath(Long.toString(_lJobRowID));
		Uri uri = builder.build();
		
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
		
		if (MBSCursorHelper.cursorOpen(cursor))
		{
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				long lOriginalID = MBSCursorHelper.getLong(cursor, "_id");
				long lJobNumber = MBSCursorHelper.getLong(cursor, "JobNumber");
				String strFileName = MBSCursorHelper.getString(cursor, "FileName"); 
				String strDescription = MBSCursorHelper.getString(cursor, "Description"); 
				boolean bSendBack = MBSCursorHelper.getBoolean(cursor, "SendBackToOffice"); 
				
				try
				{
					File sourceFile = new File(strFileName);
					File destFile = new File(sourceFile.getParentFile().getParentFile(), sourceFile.getName());
					
					boolean success = sourceFile.renameTo(destFile);
					
					if (success) 
					{
	                    Log.d("UPDATE", "File was moved successfully! [Source: " + sourceFile.toString() + "; Destination: " + destFile.toString() + "]");
					}
					else
					{
						Log.d("UPDATE", "File failed to move! [Source: " + sourceFile.toString() + "; Destination: " + destFile.toString() + "]");
					}
				 
					ContentValues cv = new ContentValues();
					cv.put("JobNumber", lJobNumber);
					cv.put("FileName", destFile.toString());
					cv.put("Description", strDescription);
					cv.put("SendBackToOffice", bSendBack);
					
					getContext().getContentResolver().insert(DataModule.JobAttachments.Uri, cv);

					Uri.Builder builder2 = JobUpdateAttachmentsContentProvider.URIS.ID_URI.buildUpon();
					builder2.appendPath(Long.toString(lOriginalID));
					Uri uri2 = builder2.build();
					
					getContext().getContentResolver().delete(uri2, null, null);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	@Override
	public void dismiss()
	{
		_cursor.close();
		
		super.dismiss();
	}	
}
