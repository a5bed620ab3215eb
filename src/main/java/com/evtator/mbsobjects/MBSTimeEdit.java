package com.evtator.mbsobjects;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Read-only time field, the time counterpart of MBSDateEdit. It holds a database time value and
 * shows its HH:mm, or nothing for an empty value. Tapping sets the current time when the value is
 * empty and otherwise opens a picker. A set time has its minutes rounded down to the precision
 * step, and only those two changes reach the OnChangedListener.
 */
public class MBSTimeEdit
             extends EditText {
    //
    // member variables
    //
    private Calendar _calendar = new GregorianCalendar();
    private OnChangedListener _onChangedListener;
    /**
     * The picker is shown as a dialog fragment on this manager. Without one it is a plain
     * TimePickerDialog.
     */
    private FragmentManager _fragmentManager;
    private int _iPrecision = 1;

    //
    // Interfaces
    //
    public interface OnChangedListener {
        void onTimeChanged(int hourOfDay, int minute);
    }


    public MBSTimeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    public MBSTimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public MBSTimeEdit(Context context) {
        super(context);
        initialise();
    }

    //
    // initialise
    //
    private void initialise() {
        // Skipped in the layout editor preview.
        if (isInEditMode() == false) {
            setOnClickListener(new clickListener());
            // Not focusable, so the soft keyboard does not open and edits come through the click
            // handler.
            setFocusable(false);
            updateDisplay();
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * Minute step for times set from the picker or the current time, e.g. 15 allows 00, 15, 30
     * and 45. ConfigurationStore only gives 1, 5, 10 or 15.
     */
    public void setOnCallTimePrecision(int iPrecision) {
        _iPrecision = iPrecision;
    }

    //
    // setTime
    //
    public void setTime(long lTimeStamp) {
        // The whole value is kept, so the date stays as it was and the listener is not told.
        _calendar.setTimeInMillis(lTimeStamp);
        updateDisplay();
    }

    //
    // setHourMinute
    //
    private void setHourMinute(int hourOfDay, int minute) {
        // Rounds down so the hour never rolls over, e.g. step 15 and minute 38 give 30.
        _calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        _calendar.set(Calendar.MINUTE, (minute / _iPrecision) * _iPrecision);
        _calendar.set(Calendar.SECOND, 0);
        _calendar.set(Calendar.MILLISECOND, 0);
        updateDisplay();
        if (_onChangedListener != null) {
            _onChangedListener.onTimeChanged(hour(), minute());
        }
    }

    //
    // updateDisplay
    //
    private void updateDisplay() {
        if (isEmpty()) {
            this.setText("");
        }
        else {
            this.setText(DateFormat.format(MBSDateTime.TIME_TIME_FORMAT, _calendar));
        }
    }

    // An empty value has no time of its own, whatever its local hour, so it reads as 00:00.
    private boolean isEmpty() {
        return MBSDateTime.isEmptyVal(_calendar.getTimeInMillis());
    }

    //
    // hour
    //
    public int hour() {
        return isEmpty() ? 0 : _calendar.get(Calendar.HOUR_OF_DAY);
    }

    //
    // minute
    //
    public int minute() {
        return isEmpty() ? 0 : _calendar.get(Calendar.MINUTE);
    }

    //
    // setOnChangedListener
    //
    public void setOnChangedListener(OnChangedListener listener) {
        _onChangedListener = listener;
    }

    /**
     * Holds the TimePickerDialog so the activity's FragmentManager shows it. A picker the
     * framework re-creates after a configuration change has lost its listener and sets nothing.
     */
    public static class TimePickerFragment extends DialogFragment {
        private TimePickerDialog.OnTimeSetListener _timeSetListener;
        private int _iHour;
        private int _iMinute;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new TimePickerDialog(getActivity(), _timeSetListener, _iHour, _iMinute, true);
        }
    }

    //
    // class clickListener
    //
    private final class clickListener
                        implements View.OnClickListener {

        //
        // event handler for an OnTimeSetListener
        //
        private TimePickerDialog.OnTimeSetListener _timeSetListener =
                new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setHourMinute(hourOfDay, minute);
            }
        };

        //
        // onClick
        //
        @Override
        public void onClick(View view) {
            // if the time is not specified
            if (isEmpty()) {
                // set the current date and time
                MBSDateTime now = MBSDateTime.getNowRounded();
                _calendar.setTimeInMillis(now.toDBStorageVal());
                setHourMinute(now.hour(), now.minute());
            }
            else {
                // show the time picker dialog
                showDialog();
            }
        }

        //
        // showDialog
        //
        private void showDialog() {
            // The picker opens on the current value in 24-hour form, matching the HH:mm display.
            if (_fragmentManager == null) {
                new TimePickerDialog(getContext(), _timeSetListener, hour(), minute(), true).show();
            }
            else {
                TimePickerFragment fragment = new TimePickerFragment();
                fragment._timeSetListener = _timeSetListener;
                fragment._iHour = hour();
                fragment._iMinute = minute();
                fragment.show(_fragmentManager, "MBSTimeEdit");
            }
        }
    }

}
