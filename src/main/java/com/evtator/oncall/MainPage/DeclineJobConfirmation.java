package com.evtator.oncall.MainPage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsjson.generation.UnlinkJobJSONGeneration;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.customdialogs.ReferenceConfirmation;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.interfaces.IForceServerUpdate;
import org.json.JSONObject;

public class DeclineJobConfirmation extends ReferenceConfirmation
{
	private final JobDBItem _jobDB;
	private IForceServerUpdate _interface;

	public DeclineJobConfirmation(Context context, long rowId)
	{
		super(context);
		
		try
		{
			_interface = (IForceServerUpdate)context;
		} 
		catch (ClassCastException e)
		{
			String errorMsg = context.toString() + " must implement IForceServerUpdate [" + e.getMessage() + "]";
			throw new ClassCastException(errorMsg);	
		}
		
		_jobDB = new JobDBItem(getContext(), rowId);
		String errorMsg = "";
		
		if (_jobDB.isCallOut())
		{
			errorMsg = "You are not allowed to decline out of hours jobs.";
		}
		else
		{
			long declineType = _jobDB.getLongField("DeclineType");
			
			if (declineType == DataModule.DeclineType.CannotDecline)
			{
				errorMsg = "You are not allowed to decline jobs.";
			}
			else if (declineType == DataModule.DeclineType.WithoutConfirmation)
			{
				onOkPressed(true);
			}
			else
			{
				showConfirmationDialog("Confirmation", "Please enter the decline reference number below:", true);
			}
		}
			
		if ( !errorMsg.equals("") )
		{
			showErrorDialog(errorMsg);
		}
	}

	@Override
	protected String getRef()
	{
		return _jobDB.getStringField("DeletionUniqueRef");
	}

	@Override
	protected void onOkPressed(boolean isCorrect)
	{
		if (isCorrect)
		{
			ContentResolver cr = getContext().getContentResolver(); 
			MBSDateTime now = MBSDateTime.getNowRounded();

			ContentValues cv = new ContentValues();
			cv.put("StartDateTime", now.toDBStorageVal());
			cv.put("EndDateTime", now.toDBStorageVal());

			boolean unlinkCall = false;
			JobsStore jobStore = new JobsStore(getContext());
			JobsStore.Job job = jobStore.getJob(_jobDB.getJobNo());

			if (job.JobLinkId > 0)
			{
				for (JobsStore.Job j : jobStore.getJobs(_jobDB.getJobNo()))
				{
					if (j.State != DataModule.JobState.New && j.State != DataModule.JobState.Declined && j.State != DataModule.JobState.Deleted)
					{			
					    cv.put("JOBLINKID", 0);
					    unlinkCall = true;
					    break;
					}
				}
			}

			_jobDB.updateJob(cv);
			
			if (!_jobDB.isOOH())
			{
				long lCallNo, lCallActNo;
				lCallNo = _jobDB.getCallNo();
				lCallActNo = _jobDB.getCallActionNo();	
				
				ConfigurationStore configStore = new ConfigurationStore(getContext());
						
				if (configStore.getConfiguration().API.compareTo("2") == 0)
				{
	    			MBSEncryption.SetDefaultToUNICODE();
				}
	    		else
	    		{
	    			MBSEncryption.SetDefaultToASCII();
	    		}				
				JSONObject jsonData = MBSJSONGeneration.generateJobStateChangeJSON(lCallNo, lCallActNo, DataModule.JobState.Declined, null, getContext());
	    		
	            MBSDBHelper.addToMobileTransactions(cr, "JOBSTATUS", jsonData);
	            _interface.forceServerUpdate();
			}
			
			if (unlinkCall)
			{
				new UnlinkJobJSONGeneration(getContext()).CreateAndAddUnlinkMobileTransaction(job);
			}
			
			MBSDBHelper.updateJobState(cr, _jobDB.getJobNo(), DataModule.JobState.Declined);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Error");
			builder.setMessage("Decline reference number is not correct.");
			builder.setNegativeButton("Ok",null);
			builder.show();
		}
	}
}
