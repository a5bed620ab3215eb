/*
 * Fills one row of a cursor-backed job list with call reference, priority, site name, postcode,
 * appointment and a state icon. Jobs with one of the two special call numbers show their row id
 * instead of a call reference. The appointment text depends on whether an appointment date is set,
 * and the icon is chosen by a switch over the job state values. Padding, extra details and the
 * link background are set the same way on every bind.
 */
package com.evtator.oncall.timesheet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class TimeSheetJobRowAdapter extends CursorAdapter
{

    public TimeSheetJobRowAdapter(Activity mActivity, Cursor cursor)
    {
        super(mActivity, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.job_row, parent, false);
        // The new view is bound immediately, using the same method the adapter uses for reused
        // rows.
        bindView(v, context, cursor);

        return v;
    }

    public void bindView(View view, Context context, Cursor cursor)
    {        
        TextView lblCallNumber = (TextView) view.findViewById(R.id.lblCallNumber);
        TextView lblPriority = (TextView) view.findViewById(R.id.lblPriority);
        TextView lblSiteName = (TextView) view.findViewById(R.id.lblSiteName);
        TextView lblPostCode = (TextView) view.findViewById(R.id.lblPostCode);
        TextView lblAppointment = (TextView) view.findViewById(R.id.lblAppointment);
        ImageView imgJobState = (ImageView) view.findViewById(R.id.imgJobState);

        
        TextView lblExtraDetails = (TextView) view.findViewById(R.id.lblExtraDetails);
        TextView lblPadding = (TextView) view.findViewById(R.id.lblPadding);
        
        
        // Call numbers -1 and -2 mark jobs without a call, shown by their id
        int callno = MBSCursorHelper.getInt(cursor, "CallNumber");
        if ((callno == DataModule.OOH.PDA) || (callno == DataModule.OOH.CALLOUT))
        {
        	lblCallNumber.setText("Job: " + MBSCursorHelper.getString(cursor, "_id"));
        }
        else
        {
        	// Other jobs show type, call number and call action number; e.g. type "REP" with call
        	// 1234 and action 2 reads "REP: 1234/2".
        	lblCallNumber.setText(MBSCursorHelper.getString(cursor, "CallType") + ": " + MBSCursorHelper.getString(cursor, "CallNumber") + "/" + MBSCursorHelper.getString(cursor, "CallActionNumber"));
        }

        lblPriority.setText("Priority: " + MBSCursorHelper.getString(cursor, "Priority"));
        lblSiteName.setText(MBSCursorHelper.getString(cursor, "Name"));
        lblSiteName.setSelected(true);
        lblPostCode.setText(MBSCursorHelper.getString(cursor, "Postcode"));

        MBSDateTime mbsDt = MBSCursorHelper.getDate(cursor, "AppointmentDate");

        // An empty appointment date gives "No Appt.", and the from and to times are then not read
        // at all.
        if (!mbsDt.isEmpty())
        {
            // E.g. a set date with times 09:00 and 12:00 shows "Appt: " plus the display date,
            // then "09:00 - 12:00".
            lblAppointment.setText("Appt: " + mbsDt.toDisplayDate() + " " + MBSCursorHelper.getTimeAsString(cursor, "AppointmentFromTime")
                    + " - " + MBSCursorHelper.getTimeAsString(cursor, "AppointmentToTime"));
        }
        else
        {
            lblAppointment.setText("No Appt.");
        }

        int jobState = MBSCursorHelper.getInt(cursor, "State");
        // Each known job state has its own icon resource.
        switch (jobState)
        {
        case DataModule.JobState.New:
            imgJobState.setImageResource(R.drawable.newjob);
            break;

        case DataModule.JobState.Accepted:
            imgJobState.setImageResource(R.drawable.accepted);
            break;

        case DataModule.JobState.Declined:
            imgJobState.setImageResource(R.drawable.rejected);
            break;

        case DataModule.JobState.OnRoute:
            imgJobState.setImageResource(R.drawable.on_route);
            break;

        case DataModule.JobState.OnSite:
            imgJobState.setImageResource(R.drawable.at_site);
            break;
        case DataModule.JobState.OnSite_RA:
        	imgJobState.setImageResource(R.drawable.on_site_ra);
            break;

        case DataModule.JobState.OnHold:
            imgJobState.setImageResource(R.drawable.on_hold);
            break;

        case DataModule.JobState.Complete:
            imgJobState.setImageResource(R.drawable.completed);
            break;

        case DataModule.JobState.Cancelled:
            imgJobState.setImageResource(R.drawable.cancelled);
            break;

        default:
            // Unknown state values clear the image, so a reused row does not keep the previous
            // job's icon.
            imgJobState.setImageDrawable(null);
            break;
        }
        
        // Visibility is set explicitly on every bind because row views are reused across jobs:
        // padding is always shown and extra details are always hidden.
        lblPadding.setVisibility(View.VISIBLE);
        lblExtraDetails.setVisibility(View.GONE);
        
        TextView labels[] = { lblCallNumber, lblSiteName, lblPriority, lblAppointment, lblPostCode };
        
        RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.jobLinkBg);
        // The link background is hidden for every row this adapter binds.
        bg.setVisibility(View.GONE);
    }
}
