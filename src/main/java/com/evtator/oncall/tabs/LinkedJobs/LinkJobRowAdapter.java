/*
 * Turns each row of the linked-jobs cursor into a three-line list item: the call number with its
 * action number, the job description and the system description. newView inflates linked_jobs_row
 * and fills it through bindView. CursorAdapter calls bindView again whenever a row view is reused.
 */
package com.evtator.oncall.tabs.LinkedJobs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class LinkJobRowAdapter extends CursorAdapter {

	public LinkJobRowAdapter(Activity context, Cursor c) {
		// Flags 0 means the adapter neither requeries nor watches the cursor it is given.
		super(context, c, 0);
		
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		
		// inflate a new view
		View row = LayoutInflater.from(context).inflate(
				R.layout.linked_jobs_row, parent, false);
		
		bindView(row, context, c);
		
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		
	

		TextView tvJobDesc = (TextView) view.findViewById(R.id.tvJobDesc);
		TextView tvCallNumber = (TextView) view.findViewById(R.id.tvCallNumber);
		TextView tvSystemDesc = (TextView) view.findViewById(R.id.tvSystemDesc);

		// With a null cursor the three views are left with whatever text they already hold.
		if(c!=null) {
			int actionCounter = MBSCursorHelper.getInt(c, "CallActionNumber");
			int callNumber = MBSCursorHelper.getInt(c, "CallNumber");
			String jobDesc = MBSCursorHelper.getString(c, "JobDesc");
			String systemDesc = MBSCursorHelper.getString(c, "SystemDesc");

			// For example, call 1234 with action 2 shows "Call Number: 1234/2".
			tvCallNumber.setText("Call Number: " + Integer.toString(callNumber) + "/" + Integer.toString(actionCounter));
			tvJobDesc.setText("Job Description: " + jobDesc );
			tvSystemDesc.setText("System: " + systemDesc );
		}

		
	}
	


}
