/*
 * Binds each history cursor row to a list row showing the call number with its action number, the
 * start date and time, and the engineer.
 */
package com.evtator.oncall.tabs.history;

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

public class HistoryRowAdapter extends CursorAdapter {

	public HistoryRowAdapter(Activity context, Cursor c) {
		// Flags 0 turns off the adapter's automatic requery and content observer, so new data
		// arrives only when a cursor is swapped in from outside.
		super(context, c, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
       
		TextView calledTxt = (TextView) view.findViewById(R.id.CallNoData);
		TextView startedTxt = (TextView) view.findViewById(R.id.StartedData);
		TextView engineerTxt = (TextView) view.findViewById(R.id.EngineerData);
		
		String strCallDate, strCallNumber, strEngineer;
		
		// Joined as in HistoryDetails, e.g. 1234/2.
		strCallNumber = MBSCursorHelper.getString(cursor, "CallNumber") + "/" + MBSCursorHelper.getString(cursor, "CallActionNumber");
		strCallDate = MBSCursorHelper.getDateTimeAsString(cursor, "StartedDateTime");
		strEngineer = MBSCursorHelper.getString(cursor, "Engineer");
		
		calledTxt.setText(strCallNumber);
		startedTxt.setText(strCallDate);
		engineerTxt.setText(strEngineer);
	    
	}
    
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the list view adds the returned row itself; parent only
        // supplies layout parameters.
        final View view = inflater.inflate(R.layout.history_list_row_relative, parent, false);
        
        bindView(view, context, cursor);
        return view;
    }
}
