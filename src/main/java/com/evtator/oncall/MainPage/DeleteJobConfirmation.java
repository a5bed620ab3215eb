package com.evtator.oncall.MainPage;

import android.app.AlertDialog;
import android.content.Context;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.customdialogs.ReferenceConfirmation;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobDeletionsUnit;

public class DeleteJobConfirmation extends ReferenceConfirmation
{
	private final JobDBItem _jobDB;
	
	public DeleteJobConfirmation(Context context, long rowId)
	{
		super(context);
		
		_jobDB = new JobDBItem(getContext(), rowId);
		
		if (_jobDB.isOOH() || _jobDB.getJobState() == DataModule.JobState.Cancelled)
		{
			String jobNoStr = (_jobDB.isOOH()) ? Long.toString(_jobDB.getJobNo()) : _jobDB.getCallNo() + "/" + _jobDB.getCallActionNo();
		
			showConfirmationDialog("Confirmation", "Ok to delete job " + jobNoStr + "?", false);
		}
		else
		{
		    showConfirmationDialog("Confirmation", "Please enter the deletion reference number below:", true);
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
			JobDeletionsUnit jobDel = new JobDeletionsUnit(getContext());
			jobDel.deleteJobAndAssociatedRecords(_jobDB.getJobNo());
	    }
	    else
	    {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	builder.setTitle("Error");
	    	builder.setMessage("Deletion reference number is not correct.");
	    	builder.setNegativeButton("Ok",null);
	    	builder.show();				
	    }		
	}
}
