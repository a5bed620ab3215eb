/*
 * A date field that is edited by tapping rather than typing. It keeps the date in a Calendar and
 * shows it as day/month/year. A tap fills in the current date when MBSDateTime.isEmptyVal reports
 * the field empty; otherwise it opens a DatePickerDialog seeded with the held date. setDate and
 * clearDate redraw the text, and the optional OnChangedListener is told of dates set by tap or
 * picker but not of setDate or clearDate calls.
 */
package com.evtator.mbsobjects;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MBSDateEdit 
			 extends EditText {
	//
	// member variables
	//
	private Calendar mCalendar = new GregorianCalendar();
	private OnChangedListener mOnChangedListener;

	//
	// Interfaces
	//
	public interface OnChangedListener {
		/**
		 * month is zero-based, as in Calendar.MONTH and DatePicker.
		 */
		void onDateChanged(int year, int month, int monthDay);
	}

	
	public MBSDateEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}

	public MBSDateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	public MBSDateEdit(Context context) {
		super(context);
		mOnChangedListener = null;
		initialise();
	}

	//
	// initialise
	//
	private void initialise() {
		// In a layout editor preview, listener setup and the first display are skipped.
		if (isInEditMode() == false) {
			setOnClickListener(new clickListener());
			// Not focusable, so a tap reaches the click listener instead of opening the keyboard
			// for typing.
			setFocusable(false);
			updateDisplay();
		}
	}
	
	
	
	
	//
	// getDate
	//
	public Date getDate() {
		return mCalendar.getTime();
	}
	
	
	//
	// setDate
	//
	public void setDate(int year, int month, int monthDay) {
		// Replaces the Calendar with one set to midnight on the given day, dropping any time of
		// day; month is zero-based.
		mCalendar = new GregorianCalendar(year, month, monthDay,0,0,0 );
		updateDisplay();
	}

	public void clearDate() {
		// clear unsets every field, which resets the Calendar to its epoch value; updateDisplay
		// then asks MBSDateTime.isEmptyVal whether that counts as blank.
		mCalendar.clear();
		updateDisplay();
	}

	//
	// updateDisplay
	//
	private void updateDisplay() {		
		if (MBSDateTime.isEmptyVal(mCalendar.getTimeInMillis()) == true) {
			this.setText("");
		}
		else {
			// Day and month without leading zeros, followed by a four-digit year.
			this.setText(DateFormat.format("d/M/yyyy", mCalendar));
		}
	}

	//
	// year
	//
	public int year() {
		return mCalendar.get(Calendar.YEAR);
	}

	//
	// month
	//
	public int month() {
		return mCalendar.get(Calendar.MONTH);
	}

	//
	// monthDay
	//
	public int monthDay() {
		return mCalendar.get(Calendar.DATE);
	}
	
	//
	// setOnChangedListener
	//
	public void setOnChangedListener(OnChangedListener listener) {
		mOnChangedListener = listener;
	}
		
	//
	// class clickListener
	//
	private final class clickListener 
			            implements View.OnClickListener {
		
		//
		// event handlers for an OnDateSetListener
		//
		private DatePickerDialog.OnDateSetListener mDateSetListener =
				new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				setDate(year, month, day);
				if (mOnChangedListener != null) {
					// Reads the values back from mCalendar after setDate, so the listener receives
					// the day as stored.
					mOnChangedListener.onDateChanged(mCalendar.get(Calendar.YEAR), 
							                         mCalendar.get(Calendar.MONTH), 
							                         mCalendar.get(Calendar.DAY_OF_MONTH));
				}
			}
		};
		
		//
		// onClick
		//
		@Override
		public void onClick(View view) {
			// if the date is not specified
			if (MBSDateTime.isEmptyVal(mCalendar.getTimeInMillis()) == true) {
				// set the calendar to the current date
				MBSDateTime dateTime = MBSDateTime.getNowRounded();
				setDate(dateTime.year(),
		                dateTime.month(),
		                dateTime.monthDay());
				if (mOnChangedListener != null) {
					mOnChangedListener.onDateChanged(mCalendar.get(Calendar.YEAR), 
			                                         mCalendar.get(Calendar.MONTH), 
			                                         mCalendar.get(Calendar.DAY_OF_MONTH));
				}
			}
			else {
				// show the date picker dialog
				showDialog(); 				
			}
		
		}
		
		//
		// showDialog
		//
		private void showDialog() {						
			new DatePickerDialog(getContext(), 
	                             mDateSetListener,
	                             mCalendar.get(Calendar.YEAR), 
	                             mCalendar.get(Calendar.MONTH), 
	                             mCalendar.get(Calendar.DAY_OF_MONTH)).show();
		}

		
	}

}
