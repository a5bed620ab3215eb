/*
 * Binds each timesheet entry row of a cursor into the entry row layout. bindView maps the current
 * row to an entry and looks up its entry type for the colour swatch and description. It then fills
 * in start and end time, summed expenses, the travel icon and the duration.
 */
package com.evtator.oncall.timesheet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;
import com.evtator.oncall.database.TimeSheetStore;

public class TimeSheetEntrySelectionRowAdapter extends CursorAdapter
{
	public TimeSheetEntrySelectionRowAdapter(Activity mActivity, Cursor cursor) 
	{
		super(mActivity, cursor, 0);
	}
	
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.timesheet_entry_selection_row, parent, false);
		// The fresh view is filled straight away, using the same binding that recycled views get.
		bindView(v, context, cursor);

		return v;
	}

	public void bindView(View v, Context context, Cursor cursor)
	{
		TextView lblStartDateTime = (TextView) v.findViewById(R.id.lblStartDateTime);
		TextView lblDuration = (TextView) v.findViewById(R.id.lblDuration);
		TextView tvExpenses = (TextView) v.findViewById(R.id.tvExpenses);
		TextView lblEndDateTime = (TextView) v.findViewById(R.id.lblEndDateTime);
		TextView lblTimesheetEntryType = (TextView) v.findViewById(R.id.lblTimesheetEntryType);
		ImageView imgTravel = (ImageView)v.findViewById(R.id.imgTravel);
		ImageView diaryTypeColor = (ImageView)v.findViewById(R.id.diaryTypeColor);

		if (cursor != null)
		{
			TimeSheetStore.TimeSheetEntry tse = TimeSheetStore.mapEntry(cursor);
			MBSDateTime shift = new MBSDateTime(tse.ShiftStarts.toDBStorageVal());
			MBSDateTime endtime = new MBSDateTime(tse.EndTime.toDBStorageVal());
			// A type store is created and queried for every bound row.
			TimeSheetEntryTypesStore tset = new TimeSheetEntryTypesStore(v.getContext()); 
			TimeSheetEntryTypesStore.TimeSheetEntryTypes tseType = tset.getByCode(tse.TimeSheetEntryType);
			
			// An entry whose type code has no match shows "?" and a red swatch.
			String typevalue = "?";
			if (tseType != null)
			{
				int r, g, b, value;
				value = tseType.Colour;
				// Colour is split into bytes, and the low byte becomes the red channel; e.g.
				// Colour 0x0000FF gives b=0xFF, g=0, r=0, and argb(0xff, 0xFF, 0, 0) is pure red.
				b = (value & 0x000000ff);
				value = (value >> 8);
				g = value & 0x000000ff;
				value = (value >> 8);
				r = value & 0x000000ff;
				diaryTypeColor.setColorFilter(Color.argb(0xff, b, g, r));
				
				typevalue = tseType.Description;
			}
			else
			{
				diaryTypeColor.setColorFilter(Color.RED);
			}
			lblTimesheetEntryType.setText(typevalue);
			
			lblStartDateTime.setText(tse.StartTime.toDisplayDateTime());
			lblEndDateTime.setText(tse.EndTime.toDisplayDateTime());
			// The amount shown is the sum of the same four money fields that are subtracted from
			// the timesheet total when an entry is deleted.
			tvExpenses.setText("Expenses: " + (tse.Expenses + tse.Commission + tse.Allowance1 + tse.Allowance2));
			// The travel icon is hidden only for type M; any other type shows it.
			if (tse.Type == TimeSheetStore.TimeSheetEntryTypeMT.M)
			{
				imgTravel.setVisibility(View.GONE);
			}
			else
			{
				imgTravel.setVisibility(View.VISIBLE);
			}
			
			// Duration is the end storage value minus the start storage value, formatted with the
			// same helper used for the timesheet totals.
			lblDuration.setText(MBSDateTime.toMonthDayMinute(tse.EndTime.toDBStorageVal() - tse.StartTime.toDBStorageVal()));
		}
	}

}
