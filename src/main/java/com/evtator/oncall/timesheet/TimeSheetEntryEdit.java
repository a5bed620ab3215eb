/*
 * Edits one time-sheet entry for an engineer's shift, or builds a new one when the "entryid" extra
 * is 0, and keeps the shift's time-sheet totals in step with it. onCreate loads the stores and
 * entry types, and init() fills in a new entry and looks up its job; setUIValues() then fills the
 * form. Date, time and type listeners write straight into mTimeSheetEntry and re-run
 * showDateWarnings() and showButtons(), while comments and amounts reach the entry only through
 * readUIValues(). Saving or deleting writes the entry, then recomputes and saves the time sheet's
 * minutes and total expense from every entry of that shift.
 */
package com.evtator.oncall.timesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;
import com.evtator.oncall.database.TimeSheetStore;

import java.util.ArrayList;

public class TimeSheetEntryEdit extends MBSThemedActivity {
	ConfigurationStore mConfigurationStore;
	TimeSheetStore mTimeSheetStore;
	MBSDateTime mShift;
	String mEngineer;
	String mState;
	/**
	 * Call and action numbers given to a new entry; both stay 0 if either extra is missing or not
	 * a number.
	 */
	long mDefaultCallNo;
	long mDefaultCallActionNo;

	TimeSheetStore.TimeSheetEntry mTimeSheetEntry;
	ConfigurationStore.Configuration mConfig;
	TimeSheetEntryTypesStore mTimeSheetEntryTypesStore;
	JobsStore.Job mAssociatedJob;
	/**
	 * True when the "entryid" extra was 0. It chooses add or update on save and hides Delete.
	 */
	boolean mCreatingNewEntry;

	TextView lblReadOnly;
	TextView lblModifiedByOffice;
	TextView lblTimeSheetStartDate;
	MBSDateEdit edtStartDate;
	MBSTimeEdit edtStartTime;
	MBSDateEdit edtEndDate;
	MBSTimeEdit edtEndTime;
	TextView edtComments;
	TextView lblInvalidCallAction;
	TextView lblIsApptLengthValid;
	TextView lblIsApptStartValid;
	Spinner spnTimeSheetEntryType;
	TextView lblRequiresAssociatedJob;
	EditText edtAllowance1;
	EditText edtAllowance2;
	EditText edtExpenses;
	EditText edtCommission;
	MBSListView lstJobs;
	ArrayList<TimeSheetEntryTypesStore.TimeSheetEntryTypes> mTimeSheetEntryTypes;
	JobsStore mJobsStore;
	/**
	 * Job cursor owned by this activity. setUIValues() closes the old one before replacing it, and
	 * onDestroy() closes the last.
	 */
	Cursor mJobCursor;
	TimeSheetJobRowAdapter mJobsCursorAdapter;

	Spinner spnDiaryEntryType;

	MenuItem btnSave = null;
	MenuItem btnDeleteTimeSheetEntry = null;
	MenuItem btnFindJob = null;

	/**
	 * Set by the Yes button of a back-press confirmation so that the next onBackPressed() leaves
	 * without asking again.
	 */
	private boolean mCancelModifications = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.timesheet_entry_menu, menu);
		btnFindJob = menu.findItem(R.id.mniFindJob);
		btnSave = menu.findItem(R.id.mniSave);
		btnDeleteTimeSheetEntry = menu.findItem(R.id.mniDelete);
		// The menu exists only from here on, so the form is refreshed again and showButtons() can
		// now set the menu items it skipped when onCreate ran.
		setUIValues();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.mniDelete) {
			deleteTimeSheetEntry();
		} else if (itemId == R.id.mniFindJob) {
			// The picker is started with request code 1000. onActivityResult() tests the result
			// code against 1000, not the request code.
			startActivityForResult(new Intent(getApplicationContext(), TimeSheetJobSelection.class), 1000);
		} else if (itemId == R.id.mniSave) {
			// The stored copy is read before readUIValues() changes the in-memory entry, so that
			// its old amounts can be taken back out of the total. Example: stored amounts 10 + 5,
			// new amounts 12, so the total drops by 15 and rises by 12, a net change of -3.
			TimeSheetStore.TimeSheetEntry entry = mTimeSheetStore.getTimeSheetEntry(mTimeSheetEntry._id);
			readUIValues();

			if (mCreatingNewEntry)
				mTimeSheetStore.add(mTimeSheetEntry);
			else
				mTimeSheetStore.update(mTimeSheetEntry);
			// The entries are reloaded after the write, so the recomputed minutes include this
			// entry's new times.
			ArrayList<TimeSheetStore.TimeSheetEntry> timeSheetEntries = mTimeSheetStore.getTimeSheetEntries(mEngineer, mShift);

			int actualTimeSpent = mTimeSheetStore.CalculateActualTimeSpent(timeSheetEntries);
			int duration = mTimeSheetStore.CalculateDuration(mShift, timeSheetEntries);
			TimeSheetStore.TimeSheet timeSheet = mTimeSheetStore.getTimeSheet(mEngineer, mShift);
			timeSheet.ActualTimeSpentInMinutes = actualTimeSpent;
			timeSheet.DurationInMinutes = duration;
			// A new entry has no stored amounts to subtract, and `entry` is not read in that case.
			if (!mCreatingNewEntry)
				timeSheet.TotalExpense -=
						entry.Expenses
								+ entry.Commission
								+ entry.Allowance1
								+ entry.Allowance2;
			timeSheet.TotalExpense += mTimeSheetEntry.Expenses
					+ mTimeSheetEntry.Commission
					+ mTimeSheetEntry.Allowance1
					+ mTimeSheetEntry.Allowance2;
			mTimeSheetStore.saveTimeSheet(timeSheet);

			finish();
		}
		return true;
	}

	private void deleteTimeSheetEntry() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Confirmation");
		alertDialog.setMessage("Okay To TimeSheet Entry?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The delete runs before the reload, so the recomputed minutes leave this
						// entry out. Its amounts are then subtracted as they are held in
						// mTimeSheetEntry.
						mTimeSheetStore.delete(mTimeSheetEntry);
						ArrayList<TimeSheetStore.TimeSheetEntry>
								timeSheetEntries;
						timeSheetEntries = mTimeSheetStore.getTimeSheetEntries(mTimeSheetEntry.EngineerCode, mTimeSheetEntry.ShiftStarts);

						int actualTimeSpent = mTimeSheetStore.CalculateActualTimeSpent(timeSheetEntries);
						int duration = mTimeSheetStore.CalculateDuration(mTimeSheetEntry.ShiftStarts, timeSheetEntries);
						TimeSheetStore.TimeSheet timeSheet = mTimeSheetStore.getTimeSheet(mTimeSheetEntry.EngineerCode, mTimeSheetEntry.ShiftStarts);
						timeSheet.TotalExpense -= mTimeSheetEntry.Allowance1 + mTimeSheetEntry.Allowance2 + mTimeSheetEntry.Expenses + mTimeSheetEntry.Commission;
						timeSheet.ActualTimeSpentInMinutes = actualTimeSpent;
						timeSheet.DurationInMinutes = duration;
						mTimeSheetStore.saveTimeSheet(timeSheet);
						finish();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timesheet_entry_edit);

		Bundle extras = getIntent().getExtras();
		// The shift start arrives as a long, while the entry id and default call numbers arrive as
		// strings.
		mShift = new MBSDateTime(extras.getLong("shift"));
		mEngineer = extras.getString("engineer");
		mState = extras.getString("state");
		long entryId = Long.parseLong(extras.getString("entryid"));
		String sDefaultCallNo = extras.getString("defaultCallNo");
		String sDefaultCallActionNo = extras.getString("defaultCallActionNo");

		long defaultCallNo = 0;
		long defaultCallActionNo = 0;
		// Both numbers are parsed in one block. If the action number fails after the call number
		// has parsed, both defaults still fall back to 0.
		try {
			defaultCallNo = Long.parseLong(sDefaultCallNo);
			defaultCallActionNo = Long.parseLong(sDefaultCallActionNo);
			mDefaultCallNo = defaultCallNo;
			mDefaultCallActionNo = defaultCallActionNo;
		} catch (Exception ex) {
			mDefaultCallNo = 0;
			mDefaultCallActionNo = 0;
		}

		if (entryId == 0) {
			mCreatingNewEntry = true;
		} else
			mCreatingNewEntry = false;

		mTimeSheetEntryTypesStore = new TimeSheetEntryTypesStore(this);
		mTimeSheetStore = new TimeSheetStore(this);
		mJobsStore = new JobsStore(this);
		mConfigurationStore = new ConfigurationStore(this);
		mConfig = mConfigurationStore.getConfiguration();

		lblReadOnly = (TextView) findViewById(R.id.lblReadOnly);
		lblModifiedByOffice = (TextView) findViewById(R
				.id.lblModifiedByOffice);
		lblTimeSheetStartDate = (TextView) findViewById(R.id.TimeSheetStartDate);
		edtStartDate = (MBSDateEdit) findViewById(R.id.edtStartDate);
		edtStartTime = (MBSTimeEdit) findViewById(R.id.edtStartTime);
		edtEndDate = (MBSDateEdit) findViewById(R.id.edtEndDate);
		edtEndTime = (MBSTimeEdit) findViewById(R.id.edtEndTime);
		edtComments = (TextView) findViewById(R.id.edtComments);
		lblInvalidCallAction = (TextView) findViewById(R
				.id.lblInvalidCallAction);
		lblIsApptLengthValid = (TextView) findViewById(R.id
				.lblIsApptLengthValid);
		lblIsApptStartValid = (TextView) findViewById(R.id.lblIsApptStartValid);
		spnTimeSheetEntryType = (Spinner) findViewById(R.id
				.spnTimeSheetEntryType);
		lblRequiresAssociatedJob = (TextView) findViewById(R
				.id.lblRequiresAssociatedJob);
		edtAllowance1 = (EditText) findViewById(R.id.edtAllowance1);
		edtAllowance2 = (EditText) findViewById(R.id.edtAllowance2);
		edtExpenses = (EditText) findViewById(R.id.edtExpenses);
		edtCommission = (EditText) findViewById(R.id.edtCommission);
		lstJobs = (MBSListView) findViewById(R.id.lstJobs);

		// The types are loaded before init() and setUIValues(), because the spinner adapter,
		// getMinApptMinutes() and the validity checks all search this list.
		mTimeSheetEntryTypes = mTimeSheetEntryTypesStore.getAll();
		spnDiaryEntryType = (Spinner) findViewById(R.id
				.spnDiaryEntryType);
		DiaryTypesArrayAdapter diaryTypesAdapter = new DiaryTypesArrayAdapter(TimeSheetEntryEdit.this, mTimeSheetEntryTypes);
		spnDiaryEntryType.setAdapter(diaryTypesAdapter);

		edtStartTime.setFragmentManager(getFragmentManager());
		edtEndTime.setFragmentManager(getFragmentManager());
		ConfigurationStore store = new ConfigurationStore(getBaseContext());
		// The time pickers take their precision from OnCallTimePrecision in the configuration.
		int precision = store.getConfiguration().OnCallTimePrecision;
		edtStartTime.setOnCallTimePrecision(precision);
		edtEndTime.setOnCallTimePrecision(precision);
		// When no entry is found for the id, init() builds a new one, so the entry is set before
		// setUIValues() reads it.
		mTimeSheetEntry = mTimeSheetStore.getTimeSheetEntry(entryId);
		init();
		setUIValues();
		// On a read-only form no listeners are attached, so changes to the widgets never reach the
		// entry.
		if (!isReadOnly()) {
			addEventHandlers();
		}
	}

	private void readUIValues() {
		mTimeSheetEntry.Comments = edtComments.getText().toString();
		// An empty amount field counts as 0, and text that is not a number keeps the current
		// amount.
		mTimeSheetEntry.Allowance1 = parseAmount(edtAllowance1, mTimeSheetEntry.Allowance1);
		mTimeSheetEntry.Allowance2 = parseAmount(edtAllowance2, mTimeSheetEntry.Allowance2);
		mTimeSheetEntry.Commission = parseAmount(edtCommission, mTimeSheetEntry.Commission);
		mTimeSheetEntry.Expenses = parseAmount(edtExpenses, mTimeSheetEntry.Expenses);
	}

	/**
	 * An empty or blank field gives 0, a number gives its value, and any other text keeps
	 * `current`. Example: "" gives 0, " 12.5 " gives 12.5, "abc" gives `current`.
	 */
	private double parseAmount(EditText field, double current) {
		String text = field.getText().toString().trim();
		if (text.length() == 0) return 0;
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException ex) {
			return current;
		}
	}

	/**
	 * Runs from onCreate, from onCreateOptionsMenu and after a job is picked, so every step here
	 * must be safe to repeat.
	 */
	private void setUIValues() {
		lblTimeSheetStartDate.setText(mShift.toDisplayDateTime());
		if (mTimeSheetEntry.ModifiedByOffice == false) {
			lblModifiedByOffice.setVisibility(View.GONE);
		} else {
			lblModifiedByOffice.setVisibility(View.VISIBLE);
		}

		if (!isReadOnly()) {
			lblReadOnly.setVisibility(View.GONE);
		}
		showDateWarnings();
		edtStartDate.setDate(mTimeSheetEntry.StartTime.year(),
				mTimeSheetEntry.StartTime.month(), mTimeSheetEntry.StartTime
						.monthDay());
		edtStartTime.setTime(mTimeSheetEntry.StartTime.toDBStorageVal());
		edtEndDate.setDate(mTimeSheetEntry.EndTime.year(), mTimeSheetEntry
				.EndTime.month(), mTimeSheetEntry.EndTime.monthDay());
		edtEndTime.setTime(mTimeSheetEntry.EndTime.toDBStorageVal());
		edtComments.setText(mTimeSheetEntry.Comments);
		edtAllowance1.setText(String.valueOf(mTimeSheetEntry.Allowance1));
		edtAllowance2.setText(String.valueOf(mTimeSheetEntry.Allowance2));
		edtCommission.setText(String.valueOf(mTimeSheetEntry.Commission));
		edtExpenses.setText(String.valueOf(mTimeSheetEntry.Expenses));
		// Row id 0 stands for no associated job when the job cursor is requested.
		long jobRowId = mAssociatedJob != null ? mAssociatedJob.RowId : 0;
		MBSCursorHelper.closeCursor(mJobCursor);
		mJobCursor = mJobsStore.getJobCursor(jobRowId);
		lblRequiresAssociatedJob.setVisibility(View.GONE);
		// A travel (T) entry needs both a call number and an action number; if either is 0 the
		// warning is shown.
		if (mTimeSheetEntry.Type == TimeSheetStore.TimeSheetEntryTypeMT.T
				&& (mTimeSheetEntry.CallNo == 0 ||
				mTimeSheetEntry.CallActionNo == 0))
			lblRequiresAssociatedJob.setVisibility(View.VISIBLE);
		mJobCursor.moveToFirst();
		mJobsCursorAdapter = new TimeSheetJobRowAdapter(this, mJobCursor);
		lstJobs.setAdapter(mJobsCursorAdapter);
		// Position 1 of the type spinner means T; the listener maps position 0 to M and any
		// position of 1 or more to T.
		if (mTimeSheetEntry.Type == TimeSheetStore.TimeSheetEntryTypeMT.T) {
			spnTimeSheetEntryType.setSelection(1);
		}
		// Moves the diary spinner to the entry's own code, replacing the fixed position that
		// init() chose.
		SelectDiaryEntryType(mTimeSheetEntry.TimeSheetEntryType);

		showButtons();
	}

	/**
	 * Selects the first type whose code equals `code`. If none matches, the selection stays as it
	 * was.
	 */
	void SelectDiaryEntryType(String code) {
		for (int i = 0; i < mTimeSheetEntryTypes.size(); i++) {
			if (mTimeSheetEntryTypes.get(i).Code.compareTo(code) == 0) {
				spnDiaryEntryType.setSelection(i);
				break;
			}
		}
	}

	private void showButtons() {
		// When onCreate calls this, the menu has not been inflated yet, so nothing is changed
		// until onCreateOptionsMenu calls it again.
		if (btnDeleteTimeSheetEntry == null) return;
		if (isReadOnly()) {
			btnDeleteTimeSheetEntry.setVisible(false);
			btnSave.setVisible(false);
			btnFindJob.setVisible(false);
			edtStartDate.setEnabled(false);
			edtStartTime.setEnabled(false);
			edtEndDate.setEnabled(false);
			edtEndTime.setEnabled(false);
			edtComments.setEnabled(false);
			spnDiaryEntryType.setEnabled(false);
			spnTimeSheetEntryType.setEnabled(false);
		} else {
			if (!mCreatingNewEntry)
				btnDeleteTimeSheetEntry.setVisible(true);
			else
				btnDeleteTimeSheetEntry.setVisible(false);
			// Save appears only while canSaveAppt() passes, so each change is re-checked through
			// the listeners that call this method.
			if (canSaveAppt())
				btnSave.setVisible(true);
			else
				btnSave.setVisible(false);
			btnFindJob.setVisible(true);
			edtStartDate.setEnabled(true);
			edtStartTime.setEnabled(true);
			edtEndDate.setEnabled(true);
			edtEndTime.setEnabled(true);
			edtComments.setEnabled(true);
			// The diary type can only be chosen for M entries; T entries keep the travel type
			// taken from the configuration.
			if (mTimeSheetEntry.Type == TimeSheetStore.TimeSheetEntryTypeMT.M)
				spnDiaryEntryType.setEnabled(true);
			else
				spnDiaryEntryType.setEnabled(false);

			spnTimeSheetEntryType.setEnabled(true);
		}
		// A call number is set but no job was found for it, so the link is reported as invalid.
		if (mAssociatedJob == null && mTimeSheetEntry.CallNo > 0)
			lblInvalidCallAction.setVisibility(View.VISIBLE);
		else
			lblInvalidCallAction.setVisibility(View.GONE);
		lblRequiresAssociatedJob.setVisibility(View.GONE);
		if (mTimeSheetEntry.Type == TimeSheetStore.TimeSheetEntryTypeMT.T
				&& (mTimeSheetEntry.CallNo == 0 ||
				mTimeSheetEntry.CallActionNo == 0))
			lblRequiresAssociatedJob.setVisibility(View.VISIBLE);
	}

	private void addEventHandlers() {
		spnDiaryEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int
					position, long id) {
				// The position indexes the same list that feeds the spinner's adapter, so it maps
				// to that list's code.
				mTimeSheetEntry.TimeSheetEntryType = mTimeSheetEntryTypes.get
						(position).Code;
				showDateWarnings();
				showButtons();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnTimeSheetEntryType.setOnItemSelectedListener(new AdapterView
				.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int
					position, long id) {
				// Switching to travel overwrites the diary type with the configured travel type
				// code and shows it in the diary spinner.
				if (position >= 1) {
					mTimeSheetEntry.Type = TimeSheetStore.TimeSheetEntryTypeMT.T;
					mTimeSheetEntry.TimeSheetEntryType = mConfig.TimesheetTraveltimeTypeCode;
					SelectDiaryEntryType(mTimeSheetEntry.TimeSheetEntryType);
				} else
					mTimeSheetEntry.Type = TimeSheetStore.TimeSheetEntryTypeMT.M;
				spnDiaryEntryType.setEnabled(mTimeSheetEntry.Type ==
						TimeSheetStore.TimeSheetEntryTypeMT.M);
				showDateWarnings();
				showButtons();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		edtStartDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
			@Override
			public void onDateChanged(int year, int month, int day) {
				// The date and time editors change StartTime and EndTime in place. Date and time
				// are set apart, so a date change keeps the hour and minute.
				mTimeSheetEntry.StartTime.setDate(year, month, day);
				showDateWarnings();
				showButtons();
			}
		});
		edtStartTime.setOnChangedListener(new MBSTimeEdit.OnChangedListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				mTimeSheetEntry.StartTime.setTime(hour, minute, 0);
				showDateWarnings();
				showButtons();
			}
		});
		edtEndDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
			@Override
			public void onDateChanged(int year, int month, int day) {
				mTimeSheetEntry.EndTime.setDate(year, month, day);
				showDateWarnings();
				showButtons();
			}
		});
		edtEndTime.setOnChangedListener(new MBSTimeEdit.OnChangedListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				mTimeSheetEntry.EndTime.setTime(hour, minute, 0);
				showDateWarnings();
				showButtons();
			}
		});
	}

	/**
	 * Both labels follow the current start, end and type. The length message also shows the
	 * minimum from getMinApptMinutes().
	 */
	private void showDateWarnings() {
		if (IsApptLengthValid()) {
			lblIsApptLengthValid.setVisibility(View.GONE);
		} else {
			lblIsApptLengthValid.setVisibility(View.VISIBLE);
			lblIsApptLengthValid.setText("Appointment Start/End Invalid, Min Length In Minutes: "
					+ Integer.toString(getMinApptMinutes()));
		}
		if (IsApptStartValid()) {
			lblIsApptStartValid.setVisibility(View.GONE);
		} else {
			lblIsApptStartValid.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		// Sets defaults only when no stored entry was loaded. Loaded entries keep their values,
		// and only their job is looked up below.
		if (mTimeSheetEntry == null) {
			mTimeSheetEntry = new TimeSheetStore.TimeSheetEntry();
			mTimeSheetEntry.CallNo = mDefaultCallNo;
			mTimeSheetEntry.CallActionNo = mDefaultCallActionNo;
			mTimeSheetEntry.ShiftStarts = this.mShift;
			// The start defaults to the rounded current time with seconds cleared, but never
			// before the shift start. Example: shift at 08:00 and now 07:40 give a start of 08:00.
			MBSDateTime startTime = MBSDateTime.getNowRounded();
			startTime.setTime(startTime.hour(), startTime.minute(), 0);
			// A new entry cannot start before its shift
			if (mTimeSheetEntry.ShiftStarts.after(startTime))
				startTime = mTimeSheetEntry.ShiftStarts;
			// Rebuilt from the storage value, so StartTime is a separate object from ShiftStarts
			// even when it was clamped to it.
			mTimeSheetEntry.StartTime = new MBSDateTime
					(startTime.toDBStorageVal());
			mTimeSheetEntry.StartTime.setTime(startTime.hour(),
					startTime.minute(), 0);
			// The end defaults to the start plus the minimum length for the entry's current type,
			// so a new entry passes the length check.
			mTimeSheetEntry.EndTime = mTimeSheetEntry.StartTime
					.addMinutes(getMinApptMinutes());
			mTimeSheetEntry.Comments = "";
			mTimeSheetEntry.Type = TimeSheetStore.TimeSheetEntryTypeMT.M;
			mTimeSheetEntry.ModifiedByOffice = false;
			mTimeSheetEntry.EngineerCode = mEngineer;
			mTimeSheetEntry.ModifiedByOffice = false;
			mAssociatedJob = null;
		}
		// Runs for both new and loaded entries. A call number without a matching job leaves
		// mAssociatedJob null, and showButtons() then flags the call as invalid.
		if (mTimeSheetEntry.CallNo > 0 && mTimeSheetEntry.CallActionNo > 0) {
			JobsStore.Job job = mJobsStore.getJob(mTimeSheetEntry.CallNo,
					mTimeSheetEntry.CallActionNo);
			if (job != null)
				mAssociatedJob = job;
		}
		spnDiaryEntryType.setSelection(1);
		spnDiaryEntryType.setEnabled(AllowDiaryTypeChange());
	}

	/**
	 * Matches the type by reference or by equals, so a null code on both sides also matches. Only
	 * a type shown in the diary takes the configured minimum; any other type, or none found, gives
	 * 0. Example: a diary type with TimesheetMinDiaryApptMinutes of 30 gives 30.
	 */
	public int getMinApptMinutes() {
		TimeSheetEntryTypesStore.TimeSheetEntryTypes foundType = null;
		for (TimeSheetEntryTypesStore.TimeSheetEntryTypes type : mTimeSheetEntryTypes) {
			if (type.Code == mTimeSheetEntry.TimeSheetEntryType
					|| (type.Code != null && type.Code.equals(mTimeSheetEntry.TimeSheetEntryType))) {
				foundType = type;
				break;
			}
		}
		if (foundType != null) {
			if (foundType.AvailableInDiary)
				return mConfig.TimesheetMinDiaryApptMinutes;
		}

		return 0;
	}

	/**
	 * State "C" or "O" makes the whole form read-only. Otherwise only an auto-created entry is
	 * read-only, and only when the configuration forbids editing auto-created entries.
	 */
	private boolean isReadOnly() {
		if (mState.compareTo("C") == 0 ||
				mState.compareTo("O") == 0) {
			return true;
		}
		return mTimeSheetEntry != null
				&& mTimeSheetEntry.AutoCreated
				&& !mConfig
				.TimesheetAlloweditingOfAutocreatedentries;
	}

	public boolean AllowDiaryTypeChange() {
		return (!isReadOnly()
				&& mTimeSheetEntry.Type == TimeSheetStore.TimeSheetEntryTypeMT.M);
	}

	/**
	 * Compares storage values, so it relies on those values ordering the same way as the times.
	 * Example: a start of 09:00 with a 30-minute minimum fails for an end of 09:20 and passes for
	 * 09:30.
	 */
	public boolean IsApptLengthValid() {
		TimeSheetEntryTypesStore.TimeSheetEntryTypes foundType = null;
		for (TimeSheetEntryTypesStore.TimeSheetEntryTypes type : mTimeSheetEntryTypes) {
			if (type.Code == mTimeSheetEntry.TimeSheetEntryType) {
				foundType = type;
				break;
			}
		}

		long appt_end_time_val = mTimeSheetEntry.EndTime.toDBStorageVal();
		long appt_start_time_val = mTimeSheetEntry.StartTime.toDBStorageVal();
		if (appt_end_time_val < appt_start_time_val) return false;

		if (appt_end_time_val < mTimeSheetEntry.StartTime.addMinutes
				(getMinApptMinutes()).toDBStorageVal())
			return false;
		return true;
	}

	/**
	 * Save needs all of these: an editable entry, a valid length, a start not before the shift, a
	 * known diary type, and for T entries both call numbers.
	 */
	public boolean canSaveAppt() {
		if (mTimeSheetEntry.AutoCreated
				&& !mConfig
				.TimesheetAlloweditingOfAutocreatedentries) {
			return false;
		}

		boolean canSave = (!isReadOnly()
				&& IsApptLengthValid()
				&& IsApptStartValid() && IsDiaryTypeValid());
		if (mTimeSheetEntry.Type == TimeSheetStore.TimeSheetEntryTypeMT.T
				&& (mTimeSheetEntry.CallNo == 0 ||
				mTimeSheetEntry.CallActionNo == 0))
			canSave = false;
		return canSave;
	}

	public boolean IsApptStartValid() {
		// A start equal to the shift start is allowed; only an earlier start fails.
		return mTimeSheetEntry.StartTime.toDBStorageVal() >= mTimeSheetEntry.ShiftStarts.toDBStorageVal();
	}

	public boolean IsDiaryTypeValid() {
		// The entry's type code must match one of the loaded types.
		for (final TimeSheetEntryTypesStore.TimeSheetEntryTypes currentDiaryType : mTimeSheetEntryTypes) {
			if (currentDiaryType.Code.compareTo(mTimeSheetEntry.TimeSheetEntryType) == 0)
				return true;

		}
		return false;
	}

	@Override
	public boolean onNavigateUp() {
		return super.onNavigateUp();
	}

	@Override
	public void onBackPressed() {
		// Set by a Yes answer below, which re-enters this method so that it reaches the default
		// back handling.
		if (mCancelModifications) {
			super.onBackPressed();
			return;
		}
		if (mCreatingNewEntry) {

			AlertDialog alertDialog = new
					AlertDialog.Builder(this)
					.create();

			alertDialog.setTitle("Confirmation");
			alertDialog.setMessage("Cancel New Entry?");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int
								id) {
							mCancelModifications = true;
							onBackPressed();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int
								id) {
						}
					});
			alertDialog.show();
		} else {
			// The stored entry is compared with the values held in memory. Comments and amounts are
			// read from the fields because they are only set in mTimeSheetEntry on save.
			TimeSheetStore.TimeSheetEntry entry = mTimeSheetStore.getTimeSheetEntry(mTimeSheetEntry._id);
			boolean changed = false;
			if (entry.Comments.compareTo(edtComments.getText()
					.toString()) != 0) {
				changed = true;
			} else if (entry.EngineerCode.compareTo
					(mTimeSheetEntry.EngineerCode) != 0
					|| entry.EndTime.toDBStorageVal() !=
					mTimeSheetEntry.EndTime.toDBStorageVal()
					|| entry.StartTime.toDBStorageVal() !=
					mTimeSheetEntry.StartTime.toDBStorageVal()
					|| entry.Type != mTimeSheetEntry.Type
					|| entry.TimeSheetEntryType.compareTo(mTimeSheetEntry
					.TimeSheetEntryType) != 0
					|| entry.CallActionNo != mTimeSheetEntry
					.CallActionNo
					|| entry.CallNo != mTimeSheetEntry.CallNo
					|| entry.Expenses != parseAmount(edtExpenses, mTimeSheetEntry
					.Expenses)
					|| entry.Allowance1 != parseAmount(edtAllowance1, mTimeSheetEntry.Allowance1)
					|| entry.Allowance2 != parseAmount(edtAllowance2, mTimeSheetEntry.Allowance2)
					|| entry.Commission != parseAmount(edtCommission, mTimeSheetEntry
					.Commission)) {
				changed = true;
			}
			// Without changes the activity closes at once and no dialog is shown.
			if (!changed) {
				super.onBackPressed();
			}
			if (changed) {

				AlertDialog alertDialog = new
						AlertDialog.Builder(this)
						.create();

				alertDialog.setTitle("Confirmation");
				alertDialog
						.setMessage("Cancel Modifications?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int
									id) {
								mCancelModifications = true;
								onBackPressed();
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int
									id) {
							}
						});
				alertDialog.show();
				return;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selected call and action numbers arrive as strings. What was typed is kept, and
		// setUIValues() then rebuilds the job list, the warnings and the buttons.
		if (resultCode == 1000) {
			Bundle extras = data.getExtras();
			String callNumber = extras.getString("CallNumber");
			String callActionNumber = extras.getString("CallActionNumber");
			// Integer.parseInt throws on text that is not a whole number; the numbers are then
			// widened into the entry's long fields.
			mTimeSheetEntry.CallNo = Integer.parseInt(callNumber);
			mTimeSheetEntry.CallActionNo = Integer.parseInt(callActionNumber);
			// May be null when no job exists for these numbers; showButtons() then shows the
			// invalid-call label.
			mAssociatedJob = mJobsStore.getJob(mTimeSheetEntry.CallNo,
					mTimeSheetEntry.CallActionNo);
			readUIValues();
			setUIValues();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the last cursor made by setUIValues() before the activity is torn down.
		MBSCursorHelper.closeCursor(mJobCursor);
		super.onDestroy();
	}

}
