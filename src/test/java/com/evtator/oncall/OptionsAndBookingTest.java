/*
 * Holds two Robolectric tests. The first types values into the settings screen through each
 * preference's edit dialog and checks what is stored, summarised and returned: an upper-cased,
 * four-character engineer code, a rejected port that leaves the last good one in place, and a
 * rejected retention value. The second books on for yesterday with a new timesheet and checks the
 * tables and the running sync timer. It then books off and expects the timer stopped and two
 * ENGSTATUS records, BON then BOF.
 */
package com.evtator.oncall;

import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.pickDate;
import static com.evtator.oncall.AppHost.pickTime;
import static com.evtator.oncall.AppHost.rows;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsAndBookingTest {

    @Test
    public void optionsKeepAFourLetterUpperCaseEngineerCodeAndRejectABadPortOrRetention() {
        OptionsPref options = Robolectric.buildActivity(OptionsPref.class).setup().get();

        enterText(options, R.string.Options_EngineerCode, "eng12");
        enterText(options, R.string.Options_EngineerPassword, "SECRET1");
        // A port above 65535 is refused with a toast, and the screen stays open.
        enterText(options, R.string.Options_ServerPort, "70000");
        assertEquals("Port number must be between 1 and 65535.", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
        enterText(options, R.string.Options_ServerPort, "5000");
        // Entering 70000 again after 5000 shows that a refused value does not overwrite the stored
        // port.
        enterText(options, R.string.Options_ServerPort, "70000");
        // Retention 0 is refused, so the stored value stays at 14.
        enterText(options, R.string.Options_RetentionDays, "0");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(options);
        // "eng12" is stored as "ENG1": upper-cased and cut to four characters.
        assertEquals("ENG1", prefs.getString(options.getString(R.string.Options_EngineerCode), ""));
        assertEquals(5000, OptionsPref.getPortNo(prefs));
        assertEquals("14", prefs.getString(options.getString(R.string.Options_RetentionDays), ""));
        assertEquals("ENG1", options.findPreference(options.getString(R.string.Options_EngineerCode)).getSummary());
        // The password summary is masked and does not show the text.
        assertEquals("*******", options.findPreference(options.getString(R.string.Options_EngineerPassword)).getSummary());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        Intent result = shadowOf(options).getResultIntent();
        assertEquals("ENG1", result.getStringExtra(options.getString(R.string.Options_EngineerCode)));
        // The result intent carries every value as a string, so the port comes back as "5000" and
        // not as an int.
        assertEquals("5000", result.getStringExtra(options.getString(R.string.Options_ServerPort)));
        assertEquals("SECRET1", result.getStringExtra(options.getString(R.string.Options_EngineerPassword)));
    }

    @Test
    public void bookingOnAddsTheNewTimesheetAndStartsTheSyncTimerAndBookingOffStopsIt() throws Exception {
        UpdatesRecievedApi api = startAndSync();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Calendar.MONTH is zero-based and is passed unchanged to both pickDate and MBSDateTime,
        // so the two stay consistent.
        int iYear = yesterday.get(Calendar.YEAR), iMonth = yesterday.get(Calendar.MONTH), iDay = yesterday.get(Calendar.DATE);

        BookOnOff bookOn = openBookOnOff();
        pickDate((MBSDateEdit) bookOn.findViewById(R.id.edtBookOnOffDate), iYear, iMonth, iDay);
        pickTime((MBSTimeEdit) bookOn.findViewById(R.id.edtBookOnOffTime), 10, 38);
        ((CheckBox) bookOn.findViewById(R.id.cbxCreateTimeSheet)).setChecked(true);
        // Calls the button handler directly with a null view, then idles so that work queued on
        // the main looper finishes before the asserts.
        bookOn.btnYes_OnClick(null);
        idle();

        // The stored shift start is expected at 10:35, not at the 10:38 that was picked.
        long lShift = new MBSDateTime(iYear, iMonth, iDay, 10, 35).toDBStorageVal();
        assertTrue(bookOn.isFinishing());
        assertEquals(1, rows("SELECT _id FROM TimeSheet WHERE EngineerCode = 'ENG1' AND State = 'N' AND ShiftStart = ?", Long.toString(lShift)).size());
        // rows returns string arrays, so get(0)[0] is the first column of the first row.
        assertEquals("1", rows("SELECT BookedOn FROM Configuration").get(0)[0]);
        assertEquals(Long.toString(lShift), rows("SELECT BookedOnAt FROM Configuration").get(0)[0]);
        assertEquals(1, rows("SELECT _id FROM TimeSheetEntry WHERE ShiftStarts = ? AND TimeSheetEntryType = 'WRK' AND Comments LIKE 'Engineer [Booked On]%'", Long.toString(lShift)).size());
        assertTrue(api.timerRunning());

        BookOnOff bookOff = openBookOnOff();
        // Opened while booked on, the screen is in book-off mode and hides the timesheet checkbox.
        assertEquals(View.GONE, bookOff.findViewById(R.id.cbxCreateTimeSheet).getVisibility());
        bookOff.btnYes_OnClick(null);
        idle();

        assertEquals("0", rows("SELECT BookedOn FROM Configuration").get(0)[0]);
        assertFalse(api.timerRunning());
        // The statuses reach the journal only after a sync, and they are expected in the order
        // they were booked.
        sync(api);
        List<JSONObject> lstStatus = journal("ENGSTATUS");
        assertEquals(2, lstStatus.size());
        assertEquals("BON", lstStatus.get(0).getString("STATUS"));
        assertEquals("BOF", lstStatus.get(1).getString("STATUS"));
    }

    private static BookOnOff openBookOnOff() {
        return Robolectric.buildActivity(BookOnOff.class).setup().get();
    }

    /** Taps the setting in the list, types the text into its dialog and taps OK. */
    private static void enterText(OptionsPref options, int iKeyID, String strText) {
        // The preference is matched by identity against the list adapter's items to find the row
        // to click, and clicking that row opens its dialog.
        Preference pref = options.findPreference(options.getString(iKeyID));
        ListView list = options.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditTextPreference) pref).getEditText().setText(strText);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
