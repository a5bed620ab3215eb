package com.evtator.oncall.MainPage;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.helperclasses.MainFormOrderedByHelper;

public class JobRowAdapter extends CursorAdapter
{
	private MainFormOrderedByHelper.MainFormOrderedBy _orderedBy;
	private final String _strNO_APPT = "No Appt.";
	private ColorStateList _defaultColours = null;
	
	public JobRowAdapter(Activity context, Cursor c)
	{		
		super(context, c, 0);
	}

	public void SetOrderedBy(MainFormOrderedByHelper.MainFormOrderedBy orderedBy)
	{
		_orderedBy = orderedBy;
	}
	
	@Override
	public void bindView(View row, Context context, Cursor cursor)
	{
		TextView criticalTextView = (TextView)row.findViewById(R.id.lblCallNumber);
		int callNumber = MBSCursorHelper.getInt(cursor, "CallNumber");

		if (callNumber != DataModule.OOH.PDA && callNumber != DataModule.OOH.CALLOUT)
		{
			criticalTextView.setText(MBSCursorHelper.getString(cursor, "CallType") + ": " + 
									 MBSCursorHelper.getString(cursor, "CallNumber") + "/" + 
									 MBSCursorHelper.getString(cursor, "CallActionNumber"));
		}
		else
		{
			criticalTextView.setText("Job: " + MBSCursorHelper.getString(cursor, "_id"));
		}

		TextView priorityTextView = (TextView)row.findViewById(R.id.lblPriority);		
		priorityTextView.setText("Priority: " + MBSCursorHelper.getString(cursor, "Priority"));
		
		TextView txtSiteName = (TextView)row.findViewById(R.id.lblSiteName);
		txtSiteName.setText(MBSCursorHelper.getString(cursor, "Name"));
		txtSiteName.setSelected(true);

		TextView txtPostCode = (TextView)row.findViewById(R.id.lblPostCode);
		txtPostCode.setText(MBSCursorHelper.getString(cursor, "Postcode"));
		
		TextView txtAppointment = (TextView)row.findViewById(R.id.lblAppointment);
		MBSDateTime appointmentDate = MBSCursorHelper.getDate(cursor, "AppointmentDate");
		
		txtAppointment.setText(
							(!appointmentDate.isEmpty()) ? 
							"Appt: " + appointmentDate.toDisplayDate() + " " + MBSCursorHelper.getTimeAsString(cursor, "AppointmentFromTime") + " - " + MBSCursorHelper.getTimeAsString(cursor, "AppointmentToTime") 
						  : "No Appt.");		

		ImageView jobStateImage = (ImageView)row.findViewById(R.id.imgJobState);
		
		boolean updated = MBSCursorHelper.getBoolean(cursor, "JobUpdated");
		
		if (updated)
		{
			jobStateImage.setImageResource(R.drawable.details_updated);
		}
		else
		{
			switch (cursor.getInt(cursor.getColumnIndex("State")))
			{
				case DataModule.JobState.OnSite_RA:
					jobStateImage.setImageResource(R.drawable.on_site_ra);
					break;
				case DataModule.JobState.New:
					jobStateImage.setImageResource(R.drawable.newjob);
					break;
				case DataModule.JobState.Accepted:
					jobStateImage.setImageResource(R.drawable.accepted);
					break;
				case DataModule.JobState.Declined:
					jobStateImage.setImageResource(R.drawable.rejected);
					break;
				case DataModule.JobState.OnRoute:
					jobStateImage.setImageResource(R.drawable.on_route);
					break;						
				case DataModule.JobState.OnHold:
					jobStateImage.setImageResource(R.drawable.on_hold);
					break;						
				case DataModule.JobState.OnSite:
					jobStateImage.setImageResource(R.drawable.at_site);
					break;						
				case DataModule.JobState.Complete:
					jobStateImage.setImageResource(R.drawable.completed);
					break;						
				case DataModule.JobState.Cancelled:
					jobStateImage.setImageResource(R.drawable.cancelled);
					break;						
				case DataModule.JobState.CompleteNoAccess:
					jobStateImage.setImageResource(R.drawable.ic_block_black);
					break;
				default:
					jobStateImage.setImageDrawable(null);
					break;
			}
		}
		
		TextView txtPadding = (TextView)row.findViewById(R.id.lblPadding);
		TextView txtExtraDetails = (TextView)row.findViewById(R.id.lblExtraDetails);
    	
		if (_orderedBy == MainFormOrderedByHelper.MainFormOrderedBy.obDeadline || _orderedBy == MainFormOrderedByHelper.MainFormOrderedBy.obCommCode || _orderedBy == MainFormOrderedByHelper.MainFormOrderedBy.obCallReason)
		{
			txtPadding.setVisibility(View.GONE);
			txtExtraDetails.setVisibility(View.VISIBLE);
			
			switch (_orderedBy)
			{
				case obCallReason:
					txtExtraDetails.setText("Call Reason: " + MBSCursorHelper.getString(cursor, "ReasonForCall"));
					break;
				case obCommCode:
					txtExtraDetails.setText("Comm. Code: " + MBSCursorHelper.getString(cursor, "CommunicatorCode"));
					break;
				case obDeadline:
					txtExtraDetails.setText("Deadline: " + MBSCursorHelper.getDateTimeAsString(cursor, "DeadlineDateTime"));
					break;
			}
		}
		else
		{
			txtPadding.setVisibility(View.VISIBLE);
			txtExtraDetails.setVisibility(View.GONE);
		}

		// Sort out the colours
		
		long jobId = MBSCursorHelper.getInt(cursor, "_id");
		JobDBItem jobDB = new JobDBItem(context, jobId);
		
		TextView[] textViews = new TextView[] { criticalTextView, txtSiteName, priorityTextView, txtAppointment, txtPostCode };		
		
		if (jobDB.hasReplacementParts())
		{
			setCustomColour(textViews, Color.RED);
		}
		else if (jobDB.hasNoSiteOrSystem())
		{
			setCustomColour(textViews, Color.GREEN);
		}
		else
		{
			setDefaultColour(textViews);
		}
		
		// Link jobs
		int iAlpha = 150;
		RelativeLayout relLayout = (RelativeLayout)row.findViewById(R.id.jobLinkBg);
		int colour = 0;
		
		int jobLinkId = MBSCursorHelper.getInt(cursor, "JOBLINKID");
		if (jobLinkId == 0)
		{
			relLayout.setVisibility(View.GONE);
		}
		else
		{
			relLayout.setVisibility(View.VISIBLE);
			
			if (jobLinkId == 1) { colour = Color.argb(iAlpha, 255, 0, 0); }
			else if (jobLinkId == 2) { colour = Color.argb(iAlpha, 200, 0, 0); }
			else if (jobLinkId == 3) { colour = Color.argb(iAlpha, 100, 0, 0); }
			else if (jobLinkId == 4) { colour = Color.argb(iAlpha, 100, 0, 100); }

			else if (jobLinkId == 5) { colour = Color.argb(iAlpha, 0, 255, 0); }
			else if (jobLinkId == 6) { colour = Color.argb(iAlpha, 0, 200, 0); }
			else if (jobLinkId == 7) { colour = Color.argb(iAlpha, 0, 150, 0); }
			else if (jobLinkId == 8) { colour = Color.argb(iAlpha, 0, 100, 0); }
			
			else if (jobLinkId == 9) { colour = Color.argb(iAlpha, 0, 0, 255); }
			else if (jobLinkId == 10) { colour = Color.argb(iAlpha, 0, 0, 150); }
			else if (jobLinkId == 11) { colour = Color.argb(iAlpha, 0, 0, 100); }
			else if (jobLinkId == 12) { colour = Color.argb(iAlpha, 0, 0, 100); }
			
			else if (jobLinkId == 13) { colour = Color.argb(iAlpha, 255, 255, 0); }
			else if (jobLinkId == 14) { colour = Color.argb(iAlpha, 200, 200, 0); }
			else if (jobLinkId == 15) { colour = Color.argb(iAlpha, 150, 150, 0); }
			else if (jobLinkId == 16) { colour = Color.argb(iAlpha, 100, 100, 0); }
			
			else if (jobLinkId == 17) { colour = Color.argb(iAlpha, 0, 255, 255); }
			else if (jobLinkId == 18) { colour = Color.argb(iAlpha, 0, 200, 200); }
			else if (jobLinkId == 19) { colour = Color.argb(iAlpha, 0, 150, 150); }
			else if (jobLinkId == 20) { colour = Color.argb(iAlpha, 0, 100, 100); }
			
			else { colour = Color.argb(iAlpha, 150, 150, 150); }
			
			relLayout.setBackgroundColor(colour);
			
			TextView txtLinkJobId = (TextView) row.findViewById(R.id.lblOnCallJobLink);
			txtLinkJobId.setText(Integer.toString(jobLinkId));
		}
	}
	
	private void setCustomColour(TextView[] textViews, int colour)
	{
		for (TextView tv : textViews)
		{
			tv.setTextColor(colour);
		}
	}

	private void setDefaultColour(TextView[] textViews)
	{
		for (TextView tv : textViews)
		{
			tv.setTextColor(_defaultColours);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.job_row, parent, false);
		
		if (_defaultColours == null)
		{
			_defaultColours = ((TextView)view.findViewById(R.id.lblSiteName)).getTextColors();
		}

		bindView(view, context, cursor);
		
		return view;
	}
}
