/*
 * Exercises the timesheet screens under Robolectric against data from an initial sync. It covers
 * adding a shift, adding and editing an entry, and completing, reworking and deleting a timesheet.
 * It also covers how a required signature, a cleared expense and an office ban on editing auto
 * created entries change what is saved. Screens are chained by tapping list rows and menu items
 * and then building the activity each tap starts, and results between screens are handed back by
 * hand. Every date is yesterday, worked out once in setup, and expected times come from
 * yesterdayAt so they match the stored long values.
 */
package com.evtator.oncall.timesheet;

import static com.evtator.oncall.AppHost.clickDialogButton;
import static com.evtator.oncall.AppHost.clickRow;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.optionsMenu;
import static com.evtator.oncall.AppHost.pickDate;
import static com.evtator.oncall.AppHost.pickTime;
import static com.evtator.oncall.AppHost.rows;
import static com.evtator.oncall.AppHost.sign;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.startNext;
import static com.evtator.oncall.AppHost.sync;
import static com.evtator.oncall.AppHost.tapMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.BookOnOff;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeSheetsTest {

    private UpdatesRecievedApi _api;
    /**
     * Yesterday's year, zero based month and day of month, used by the date pickers and by
     * yesterdayAt.
     */
    private int _iYear, _iMonth, _iDay;

    @Before
    public void syncAndPickYesterday() throws Exception {
        _api = startAndSync();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so on the first of a month this gives the
        // last day of the month before.
        yesterday.add(Calendar.DATE, -1);
        _iYear = yesterday.get(Calendar.YEAR);
        _iMonth = yesterday.get(Calendar.MONTH);
        _iDay = yesterday.get(Calendar.DATE);
    }

    @Test
    public void newTimesheetTakesEntriesIsCompletedToTheServerReworkedAndDeleted() throws Exception {
        TimeSheetSelection selection = Robolectric.buildActivity(TimeSheetSelection.class).setup().get();
        Menu selectionMenu = optionsMenu(selection);
        // 8:02 is picked, yet the shift is looked up at 8:00 below, so the start falls to the five
        // minute step at or below the pick.
        addTimesheet(selection, selectionMenu, 8, 2);
        // A second add while a new timesheet exists is refused with a toast, and no row is added.
        tapMenuItem(selection, selectionMenu, R.id.mniAddTimeSheet);
        assertEquals("You Are Only Allowed To Have 1 New TimeSheet", ShadowToast.getTextOfLatestToast());
        String strShift = Long.toString(yesterdayAt(8, 0));
        assertEquals(1, rows("SELECT _id FROM TimeSheet WHERE State = 'N'").size());
        assertEquals(1, rows("SELECT _id FROM TimeSheet WHERE State = 'N' AND ShiftStart = ?", strShift).size());

        ActivityController<TimeSheetEntrySelection> sheet = openRow(selection, 0, TimeSheetEntrySelection.class);
        Menu sheetMenu = optionsMenu(sheet.get());
        tapMenuItem(sheet.get(), sheetMenu, R.id.mniAddTimeSheetEntry);
        TimeSheetEntryEdit entry = startNext(TimeSheetEntryEdit.class).get();
        Menu entryMenu = optionsMenu(entry);
        pickDate((MBSDateEdit) entry.findViewById(R.id.edtStartDate), _iYear, _iMonth, _iDay);
        // 9:07 and 10:02 are expected back as 9:05 and 10:00.
        pickTime((MBSTimeEdit) entry.findViewById(R.id.edtStartTime), 9, 7);
        pickDate((MBSDateEdit) entry.findViewById(R.id.edtEndDate), _iYear, _iMonth, _iDay);
        pickTime((MBSTimeEdit) entry.findViewById(R.id.edtEndTime), 10, 2);
        ((EditText) entry.findViewById(R.id.edtComments)).setText("Travel to the panel");
        ((EditText) entry.findViewById(R.id.edtExpenses)).setText("12.5");
        tapMenuItem(entry, entryMenu, R.id.mniFindJob);
        // Peeking leaves the intent queued for startNext and keeps the request it was started
        // with, so the job picker's result can be routed back to the entry screen.
        Intent findJob = shadowOf(entry).peekNextStartedActivityForResult().intent;
        TimeSheetJobSelection jobs = startNext(TimeSheetJobSelection.class).get();
        // Tapping the first job sets the picker's result; its CallNumber extra is expected in the
        // saved entry.
        clickRow(jobs, ((MBSListView) jobs.findViewById(R.id.lstJobs)).getListView(), 0);
        Intent picked = shadowOf(jobs).getResultIntent();
        shadowOf(entry).receiveResult(findJob, shadowOf(jobs).getResultCode(), picked);
        tapMenuItem(entry, entryMenu, R.id.mniSave);
        // A successful save finishes the edit screen.
        assertTrue(entry.isFinishing());
        List<String[]> lstEntries = rows("SELECT StartTime, EndTime, CallNo, Comments FROM TimeSheetEntry WHERE ShiftStarts = ?", strShift);
        assertEquals(1, lstEntries.size());
        assertEquals(Long.toString(yesterdayAt(9, 5)), lstEntries.get(0)[0]);
        assertEquals(Long.toString(yesterdayAt(10, 0)), lstEntries.get(0)[1]);
        assertEquals(picked.getStringExtra("CallNumber") + " Travel to the panel", lstEntries.get(0)[2] + " " + lstEntries.get(0)[3]);
        // With a single entry, the sheet's total expense equals that entry's 12.5.
        assertEquals("12.5", rows("SELECT TotalExpense FROM TimeSheet WHERE ShiftStart = ?", strShift).get(0)[0]);

        // The entry was saved by another screen, so the sheet is paused and resumed before its
        // list is read again.
        sheet.pause().resume();
        TimeSheetEntryEdit edit = openRow(sheet.get(), 0, TimeSheetEntryEdit.class).get();
        Menu editMenu = optionsMenu(edit);
        ((EditText) edit.findViewById(R.id.edtComments)).setText("Panel service");
        tapMenuItem(edit, editMenu, R.id.mniSave);
        assertEquals("Panel service", rows("SELECT Comments FROM TimeSheetEntry WHERE ShiftStarts = ?", strShift).get(0)[0]);

        sheet.pause().resume();
        // With no signature required, completing moves the sheet straight to state C.
        tapMenuItem(sheet.get(), sheetMenu, R.id.mniCompleteTimeSheet);
        assertEquals("C", rows("SELECT State FROM TimeSheet WHERE ShiftStart = ?", strShift).get(0)[0]);
        sync(_api);
        JSONObject sent = journal("TIMESHEET").get(0);
        assertEquals("C", sent.getString("STATE"));
        assertEquals("Panel service", sent.getJSONArray("ENTRIES").getJSONObject(0).getString("COMMENTS"));

        // Hands the sheet's result back to the selection screen as if the selection screen had
        // started the sheet for a result; the request is matched by the sheet's intent.
        shadowOf(selection).receiveResult(sheet.get().getIntent(), Activity.RESULT_OK, shadowOf(sheet.get()).getResultIntent());
        idle();
        // The completed sheet is still row 0 under the current filter, and reworking it sets state
        // R.
        TimeSheetEntrySelection completed = openRow(selection, 0, TimeSheetEntrySelection.class).get();
        tapMenuItem(completed, optionsMenu(completed), R.id.mniReworkTimeSheet);
        assertEquals("R", rows("SELECT State FROM TimeSheet WHERE ShiftStart = ?", strShift).get(0)[0]);

        // Switching the filter to new shows that the reworked sheet no longer counts as new, so a
        // second timesheet can be added at 14:00.
        showState(selection, 0);
        addTimesheet(selection, selectionMenu, 14, 0);
        assertEquals(1, rows("SELECT _id FROM TimeSheet WHERE State = 'N'").size());
        // The long press is simulated by passing an item whose menu info points at row 0, and the
        // positive dialog button confirms the delete.
        selection.onContextItemSelected(contextItem(selection, 0, R.id.mniDelete));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows("SELECT _id FROM TimeSheet WHERE State = 'N'").size());
    }

    @Test
    public void completingWithASignatureRequiredSendsTheSignature() throws Exception {
        ContentValues cv = new ContentValues();
        // With a signature required, completing first leaves the sheet in R and starts signature
        // capture; only the signed result moves it to C.
        cv.put("TIMESHEET_TIMESHEETSIGNATUREREQUIRED", true);
        MBSDBHelper.updateConfigRecord(RuntimeEnvironment.getApplication().getContentResolver(), cv);
        TimeSheetSelection selection = Robolectric.buildActivity(TimeSheetSelection.class).setup().get();
        // Filter position 1 lists sheets in rework, and the sheet opened here is expected in state
        // R.
        showState(selection, 1);
        TimeSheetEntrySelection sheet = openRow(selection, 0, TimeSheetEntrySelection.class).get();

        tapMenuItem(sheet, optionsMenu(sheet), R.id.mniCompleteTimeSheet);
        assertEquals("R", rows("SELECT State FROM TimeSheet").get(0)[0]);
        Intent capture = shadowOf(sheet).getNextStartedActivity();
        shadowOf(sheet).receiveResult(capture, Activity.RESULT_OK, sign(capture));

        assertEquals("C", rows("SELECT State FROM TimeSheet").get(0)[0]);
        // SQLite's length of a null value is null, so a non null result shows that a signature was
        // stored.
        assertNotNull(rows("SELECT length(Signature) FROM TimeSheet").get(0)[0]);
        sync(_api);
        assertFalse(journal("TIMESHEET").get(0).getString("SIGNATURE").isEmpty());
    }

    @Test
    public void entryWithAnAmountClearedIsSavedWithThatAmountAsNone() throws Exception {
        TimeSheetSelection selection = Robolectric.buildActivity(TimeSheetSelection.class).setup().get();
        showState(selection, 1);
        TimeSheetEntrySelection sheet = openRow(selection, 0, TimeSheetEntrySelection.class).get();
        TimeSheetEntryEdit entry = openRow(sheet, 1, TimeSheetEntryEdit.class).get();
        Menu entryMenu = optionsMenu(entry);
        ((EditText) entry.findViewById(R.id.edtExpenses)).setText("");
        tapMenuItem(entry, entryMenu, R.id.mniSave);
        assertTrue(entry.isFinishing());
        assertEquals(0, Double.parseDouble(rows("SELECT Expenses FROM TimeSheetEntry WHERE Comments = 'Service visit'").get(0)[0]), 0);
    }

    @Test
    public void entryAutoCreatedByBookingOnStaysReadOnlyWhenTheOfficeForbidsEditingIt() throws Exception {
        ContentValues cv = new ContentValues();
        // Forbids editing entries the app creates itself; the code below then books on for
        // yesterday with timesheet creation ticked, so such an entry exists.
        cv.put("TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES", false);
        MBSDBHelper.updateConfigRecord(RuntimeEnvironment.getApplication().getContentResolver(), cv);
        BookOnOff bookOn = Robolectric.buildActivity(BookOnOff.class).setup().get();
        pickDate((MBSDateEdit) bookOn.findViewById(R.id.edtBookOnOffDate), _iYear, _iMonth, _iDay);
        ((CheckBox) bookOn.findViewById(R.id.cbxCreateTimeSheet)).setChecked(true);
        // The handler is called directly with a null view, and idle lets the work it starts finish
        // before the timesheet screen reads the database.
        bookOn.btnYes_OnClick(null);
        idle();
        TimeSheetSelection selection = Robolectric.buildActivity(TimeSheetSelection.class).setup().get();
        TimeSheetEntrySelection sheet = openRow(selection, 0, TimeSheetEntrySelection.class).get();

        TimeSheetEntryEdit entry = openRow(sheet, 0, TimeSheetEntryEdit.class).get();

        // Together the three checks show the read only state: the label is shown, save is hidden
        // and the fields are disabled.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.lblReadOnly).getVisibility());
        assertFalse(optionsMenu(entry).findItem(R.id.mniSave).isVisible());
        assertFalse(entry.findViewById(R.id.edtStartTime).isEnabled());
    }

    private long yesterdayAt(int iHour, int iMinute) {
        // Gives the same long value that is stored in ShiftStart, StartTime and EndTime, so the
        // tests compare its string form.
        return new MBSDateTime(_iYear, _iMonth, _iDay, iHour, iMinute).toDBStorageVal();
    }

    /** Adds a timesheet through the popup of the add menu item, starting yesterday at the picked time. */
    private void addTimesheet(TimeSheetSelection selection, Menu menu, int iHour, int iMinute) {
        tapMenuItem(selection, menu, R.id.mniAddTimeSheet);
        // The add item opens a popup window rather than a new activity, so the popup is reached
        // through the screen's field.
        View popup = selection.mPopupWindow.getContentView();
        pickDate((MBSDateEdit) popup.findViewById(R.id.ShiftStartDate), _iYear, _iMonth, _iDay);
        pickTime((MBSTimeEdit) popup.findViewById(R.id.ShiftStartTime), iHour, iMinute);
        popup.findViewById(R.id.btnOk).performClick();
        // Lets the insert and the list reload finish before the caller checks the database or taps
        // the item again.
        idle();
    }

    /** Picks the state filter: 0 new, 1 rework, 2 complete, 3 office complete. */
    private static void showState(TimeSheetSelection selection, int iPosition) {
        ((Spinner) selection.findViewById(R.id.TimeSheet_Selection_Filter)).setSelection(iPosition);
        // Lets the list reload for the new filter before any row is tapped.
        idle();
    }

    /** Taps the row of the screen's list and creates the screen it opens. */
    private static <T extends Activity> ActivityController<T> openRow(Activity screen, int iRow, Class<T> cls) {
        // Pending list loads finish before the row is tapped, and startNext builds the activity
        // from the intent the tap started.
        idle();
        clickRow(screen, listOf(screen), iRow);
        return startNext(cls);
    }

    private static ListView listOf(Activity screen) {
        // Any screen other than TimeSheetSelection is taken to show the entries list.
        int iListID = screen instanceof TimeSheetSelection ? R.id.TimeSheet_Selection_TimeSheets : R.id.TimeSheet_Entries;
        return ((MBSListView) screen.findViewById(iListID)).getListView();
    }

    /** The item of the list's context menu as the framework hands it over for a long-pressed row. */
    private static RoboMenuItem contextItem(Activity screen, int iRow, int iItemID) {
        ListView list = listOf(screen);
        // Builds a fresh view for the row from the adapter and pairs it with the row's position
        // and item id, as a long press would report them.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getAdapter().getView(iRow, null, list), iRow, list.getAdapter().getItemId(iRow));
        // Overriding getMenuInfo is how the item carries that info into onContextItemSelected.
        return new RoboMenuItem(iItemID) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }
}
