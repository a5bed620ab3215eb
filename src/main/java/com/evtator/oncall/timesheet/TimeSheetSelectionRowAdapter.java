/*
 * Binds each timesheet row of a cursor to a summary showing the weekday and shift start, the
 * duration, the unallocated time and the total expense. newView inflates the row layout and fills
 * it at once through bindView, which reads the columns from the cursor's current row. Minute
 * counts are turned into milliseconds before MBSDateTime formats them.
 */
package com.evtator.oncall.timesheet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

import java.util.Currency;
import java.util.Locale;

public class TimeSheetSelectionRowAdapter extends CursorAdapter {
	/**
	 * Callers refresh the list by building a new adapter over a new cursor rather than relying on
	 * this adapter to requery.
	 */
	public TimeSheetSelectionRowAdapter(Activity context, Cursor c) {
    //FLAG 0 means do not auto requery
    super(context, c, 0);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view =
        inflater.inflate(R.layout.timesheet_selection_row, parent, false);
    bindView(view, context, cursor);
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    TextView tvShiftStart = (TextView) view.findViewById(R.id.tvShiftStart);
    TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
    TextView tvUnallocated = (TextView) view.findViewById(R.id.tvUnallocated);
    TextView tvTotalExpenses =
        (TextView) view.findViewById(R.id.tvTotalExpenses);

    if (cursor != null) {
      MBSDateTime shiftStart = MBSCursorHelper.getDateTime(cursor, "ShiftStart");
      int duration = MBSCursorHelper.getInt(cursor, "DurationInMinutes");
      int actualTimeSpent =
          MBSCursorHelper.getInt(cursor, "ActualTimeSpentInMinutes");
      double totalExpense = MBSCursorHelper.getDouble(cursor, "TotalExpense");
      tvShiftStart.setText(shiftStart.getWeekDayString() + "  "
          + shiftStart.toDisplayDateTime());
      Currency.getInstance(Locale.getDefault());
      tvDuration.setText("Duration: "
          + MBSDateTime.toMonthDayMinute(duration * 60 * 1000));
      // Unallocated time is the duration minus the actual time spent; for example, 480 and 300
      // minutes give 180 minutes, which is passed on as 10,800,000 ms.
      tvUnallocated.setText("Unallocated: "
          + MBSDateTime.toMonthDayMinute((duration - actualTimeSpent) * 60
              * 1000));
      // String.valueOf prints the raw double, so 12.5 shows as 12.5, with no currency symbol and
      // no fixed number of decimals.
      tvTotalExpenses.setText("Total Expense: " + String.valueOf(totalExpense));
    }
  }

}
