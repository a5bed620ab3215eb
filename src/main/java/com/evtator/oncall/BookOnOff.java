/*
 * Confirms booking on or off at a chosen date and time. onCreate reads the current state from the
 * application and pre-fills the editors with the rounded current time. Yes may add a new timesheet
 * when booking on, then goAheadAndBookOnOrOff stores the target state and, if location is enabled
 * and permitted, fetches the last known location asynchronously. onLocation is where every path
 * ends: it writes the config record, auto-creates a timesheet entry, queues an ENGSTATUS
 * transaction, starts or stops the update service timer, and closes the screen.
 */
package com.evtator.oncall;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.SettingsStore;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;
import com.evtator.oncall.database.TimeSheetStore;
import com.evtator.oncall.location.GetLocationService;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookOnOff extends MBSThemedActivity
    implements GetLocationService.OnLocationListener
{
    private CheckBox _cbxCreateTimeSheet;
    private TextView _lblBookedOnOff;
    private MBSDateEdit _edtDate;
    private MBSTimeEdit _edtTime;
    private TextView _lblAreYouSure;
    /**
     * State when the screen opened; the action taken is always its opposite.
     */
    private boolean _bBookedOn;

    /**
     * These carry the chosen state and time across the asynchronous location lookup to onLocation.
     */
    private boolean mBookingOn;
    private MBSDateTime mBookingOnDateTime;
    private TimeSheetStore mTimeSheetStore;
    private SettingsStore mSettingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_on_off);
        setRootView(R.id.BookOnOffRootView);

        mTimeSheetStore = new TimeSheetStore(this);
        mSettingsStore = new SettingsStore(this, getResources());

        GlobalApplication       app             = (GlobalApplication)getApplication();
        _bBookedOn = app.getBookedOnState();

        _edtDate = (MBSDateEdit)findViewById(R.id.edtBookOnOffDate);
        _edtTime = (MBSTimeEdit)findViewById(R.id.edtBookOnOffTime);
        _lblBookedOnOff = (TextView)findViewById(R.id.lblBookedOnOff);
        _lblAreYouSure = (TextView)findViewById(R.id.lblAreYouSure);
        _cbxCreateTimeSheet = (CheckBox)findViewById(R.id.cbxCreateTimeSheet);

        ConfigurationStore db = new ConfigurationStore(getBaseContext());
        int timePrecision = db.getConfiguration().OnCallTimePrecision; 
        
        // The date and time editors both start from the same rounded current moment.
        MBSDateTime dt = MBSDateTime.getNowRounded();
        _edtDate.setDate(dt.year(), dt.month(), dt.monthDay());               
        _edtTime.setOnCallTimePrecision(timePrecision);
        _edtTime.setTime(dt.toDBStorageVal()); 
        _edtTime.setFragmentManager(getFragmentManager());

        // When booking off, the timesheet option is hidden, so a new timesheet can only be created
        // when booking on.
        if (_bBookedOn)
        {
           _lblBookedOnOff.setText("Booked On");
           _lblAreYouSure.setText("Are you sure you want to book off at:");
           
           _cbxCreateTimeSheet.setVisibility(View.GONE);
        }
        else
        {
            _lblBookedOnOff.setText("Booked Off");
            _lblAreYouSure.setText("Are you sure you want to book on at:");
            String engineer = mSettingsStore.getEngineer();
            MBSDateTime now = MBSDateTime.getNowRounded();
            // If the engineer already has a new timesheet, the option is hidden so a second one is
            // not offered.
            if(mTimeSheetStore.AnyNewTimeSheets(engineer))
               _cbxCreateTimeSheet.setVisibility(View.GONE);
        }

	}

    /**
     * Back is blocked, so the screen can only be left through Yes or No.
     */
    @Override
    public void onBackPressed()
    {
    	Toast.makeText(this, "Please use 'Yes' or 'No' button to exit.", Toast.LENGTH_LONG).show();
    }
    
    public void btnNo_OnClick(View view)
    {
    	finish();
    }
    
	public void btnYes_OnClick(View view)
	{
        // Booked on means this books off, and the reverse.
        boolean bookingOn = (_bBookedOn == true) ? false: true;

        // Only year, month, day, hour and minute are taken, so seconds are always zero.
        MBSDateTime bookingOnDateTime = new MBSDateTime(_edtDate.year(), _edtDate.month(), _edtDate.monthDay(), _edtTime.hour(), _edtTime.minute());
        
        if (bookingOn)
        {
            // The visibility check matters because a hidden checkbox can still report that it is
            // checked.
            if (_cbxCreateTimeSheet.isChecked() && _cbxCreateTimeSheet.getVisibility() != View.GONE)
            {
                String engineer = mSettingsStore.getEngineer();

                TimeSheetStore.TimeSheet ts = new TimeSheetStore.TimeSheet();
                ts.ShiftStart = bookingOnDateTime;
                ts.EngineerCode = engineer;
                // "N" is the state this screen gives a freshly added timesheet.
                ts.State = "N";

                // The timesheet is added before the booking is recorded, so createTimeSheetRecord
                // in onLocation can find it if its shift start falls before the rounded current
                // time.
                mTimeSheetStore.add(ts);
            }
        }

        goAheadAndBookOnOrOff(bookingOnDateTime,  bookingOn);
	}

    private void goAheadAndBookOnOrOff(MBSDateTime bookingOnDateTime, Boolean bookingOn)
    {
        // These are stored in fields because onLocation may run later, from a location callback.
        mBookingOn = bookingOn;
        mBookingOnDateTime = bookingOnDateTime;

        boolean locationEnabled = MBSDBHelper.getConfigBool(getContentResolver(), "LocationEnabled");

        // The location is read only when the LocationEnabled config flag is set and fine or coarse
        // permission is granted.
        if (locationEnabled
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // A failed lookup and a null last location both go on with 0.0, 0.0, so neither case
            // stops the booking.
            fusedLocationClient.getLastLocation().addOnFailureListener(this, e ->
                    this.onLocation("", 0.0, 0.0)).addOnSuccessListener(this, location -> {
                double longitude = 0.0;
                double latitude = 0.0;
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
                // Arguments are passed in onLocation's order: provider, latitude, longitude.
                this.onLocation("", latitude, longitude);
            });
        }
        else
        {
            // There is no need to read current location
            this.onLocation("", 0.0, 0.0);
        }
    }

    @Override
    public void onLocation(String provider, double latitude, double longitude)
    {
        // The new state and its time are written to the configuration record before anything else.
        long bookingOnAt = mBookingOnDateTime.toDBStorageVal();
        ContentValues cv = new ContentValues();
        cv.put("BookedOn", mBookingOn);
        cv.put("BookedOnAt", bookingOnAt);
        MBSDBHelper.updateConfigRecord(getContentResolver(), cv);

        // This runs before the status JSON is queued, so the timesheet entry is saved first.
        createTimeSheetRecord(mBookingOn, mBookingOnDateTime);

        ConfigurationStore cs = new ConfigurationStore(getApplicationContext());
        ConfigurationStore.Configuration cfg = cs.getConfiguration();
        // API value "2" switches MBSEncryption to Unicode, and any other value switches it to
        // ASCII. The switch is set just before the JSON is built.
        if(cfg.API.compareTo("2") == 0) {
            MBSEncryption.SetDefaultToUNICODE();
        } else {
            MBSEncryption.SetDefaultToASCII();
        }

        JSONObject json = MBSJSONGeneration.generateEngineerStatusJSON(mBookingOn, mBookingOnDateTime, getBaseContext(), latitude, longitude);
        // The status is queued as a mobile transaction of type ENGSTATUS rather than sent from
        // here.
        MBSDBHelper.addToMobileTransactions(getContentResolver(), "ENGSTATUS", json);

        try {
            GlobalApplication app = (GlobalApplication) getApplication();
            UpdatesRecievedApi api = app.getUpdateServiceAPI();
            // If the application has no update service API, the timer is left as it is.
            if (api != null) {
                if (mBookingOn)
                    api.startTimer();
                else
                    api.stopTimerAndFlush();
            }
        } catch (RemoteException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }

        String msg = "You Are Now Booked ";
        msg += mBookingOn == false ? "Off" : "On";
        Toast.makeText(BookOnOff.this, msg, Toast.LENGTH_LONG).show();

        // The screen closes only after every step above has run.
        finish();
    }

    /**
     * Adds an auto-created entry describing the booking to the engineer's latest new timesheet
     * before now, then recalculates that timesheet's actual time spent and duration. It does
     * nothing when auto-creation is off, when no such timesheet exists, or when the configured
     * entry type code is not found.
     */
    private void createTimeSheetRecord(boolean bookedOn, MBSDateTime bookingOnDateTime)
    {
        ConfigurationStore cs = new ConfigurationStore(this);
        ConfigurationStore.Configuration config = cs.getConfiguration();

        TimeSheetEntryTypesStore tss = new TimeSheetEntryTypesStore(this);
        TimeSheetEntryTypesStore.TimeSheetEntryTypes tset = tss.getByCode(config.TimesheetAutoCreateTypeCode);

        boolean autoCreateBookOnOff = config.TimesheetAutocreateBookonoff;
        if(autoCreateBookOnOff){
            int minMinutes = config.TimesheetMinDiaryApptMinutes;

            String engineer = mSettingsStore.getEngineer();

            TimeSheetStore.TimeSheet timeSheet = mTimeSheetStore.GetLastNewTimeSheetBefore(MBSDateTime.getNowRounded(),engineer);

            if(timeSheet != null) {
                if(tset == null) return;

                String state = bookedOn == false ? "Booked Off" : "Booked On";

                TimeSheetStore.TimeSheetEntry entry = new TimeSheetStore.TimeSheetEntry();

                entry.Comments = String.format("Engineer [%s] at [%s]", state, bookingOnDateTime.toDisplayDateTime());
                // The entry is stamped at the rounded current time. The chosen booking time
                // appears only in Comments.
                entry.StartTime = MBSDateTime.getNowRounded();
                entry.EndTime = entry.StartTime;
                // Entry types shown in the diary get a minimum length. For example, with
                // TimesheetMinDiaryApptMinutes at 15, an entry starting 09:00 ends 09:15. With
                // zero or less, start and end stay equal.
                if(tset.AvailableInDiary) {

                    if(minMinutes > 0)
                        entry.EndTime = entry.StartTime.addMinutes(minMinutes);
                }
                entry.ShiftStarts = timeSheet.ShiftStart;
                entry.TimeSheetEntryType = tset.Code;
                entry.Type = TimeSheetStore.TimeSheetEntryTypeMT.M;
                entry.AutoCreated = true;
                entry.EngineerCode = timeSheet.EngineerCode;

                mTimeSheetStore.add(entry);

                // Entries are read again after the add, so the totals include the new entry.
                ArrayList<TimeSheetStore.TimeSheetEntry> entries = mTimeSheetStore.getTimeSheetEntries(engineer, timeSheet.ShiftStart);

                int actualTimeSpent = mTimeSheetStore.CalculateActualTimeSpent(entries);
                int duration = mTimeSheetStore.CalculateDuration(timeSheet.ShiftStart, entries);

                // The timesheet is reloaded and only its two totals are changed before it is
                // saved.
                timeSheet = mTimeSheetStore.getTimeSheet(engineer, timeSheet.ShiftStart);
                timeSheet.ActualTimeSpentInMinutes = actualTimeSpent;
                timeSheet.DurationInMinutes = duration;

                mTimeSheetStore.saveTimeSheet(timeSheet);
            }
        }
    }
}
