package com.evtator.oncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The host's part for the tests of the engineer's own screens (options, booking, timesheets, job
 * forms, attachments, signatures): a synced app against the stand-in server, and the user's
 * gestures on the app's pickers and signature pad.
 */
public final class FormScreensHost {

    public final StandInServer server;
    public final UpdatesRecievedApi api;

    private FormScreensHost(StandInServer server, UpdatesRecievedApi api) {
        this.server = server;
        this.api = api;
    }

    /**
     * Starts the stand-in, points the Options at it as ENG1, creates the bound update service and
     * runs one sync, which brings the configuration, reference lists, jobs and timesheets.
     */
    public static FormScreensHost startAndSync() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/data/standin.json"));
        int iPort = server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Options_ServerURL), "127.0.0.1")
                .putString(context.getString(R.string.Options_ServerPort), Integer.toString(iPort))
                .putString(context.getString(R.string.Options_EngineerCode), "ENG1")
                .putString(context.getString(R.string.Options_EngineerPassword), "SECRET1")
                .putString(context.getString(R.string.Options_Socket_Advanced_Timeout), "5")
                .commit();
        FormScreensHost host = new FormScreensHost(server, AppHost.bindUpdateService());
        host.sync();
        return host;
    }

    /** Runs a sync through the bound update service, as the app's "update now" does. */
    public void sync() throws Exception {
        api.forceUpdate();
        idle();
    }

    /** The DATA of each applied transaction of the type, oldest first. */
    public List<JSONObject> journal(String strType) throws Exception {
        List<JSONObject> lstData = new ArrayList<>();
        for (JSONObject entry : server.getJournal()) {
            if (entry.getString("DATATYPE").equals(strType)) lstData.add(entry.getJSONObject("DATA"));
        }
        return lstData;
    }

    public void close() throws Exception {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of the app's database for the query, one String[] of all columns each. */
    public static List<String[]> rows(String strSql, String... args) {
        List<String[]> lstRows = new ArrayList<>();
        try (Cursor cursor = MBSDBHelper.executeSQL(strSql, args, RuntimeEnvironment.getApplication())) {
            for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = cursor.getString(i);
                lstRows.add(row);
            }
        }
        return lstRows;
    }

    /** Creates the screen that from started last, from the intent it was started with. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The screen's options menu, built by the screen once as the framework does after it starts;
     * the screen keeps its items up to date from then on.
     */
    public static Menu optionsMenu(Activity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Taps the item of the menu; the screen must be showing it. */
    public static void tapMenuItem(Activity screen, Menu menu, int iItemID) {
        MenuItem item = menu.findItem(iItemID);
        assertTrue(item.getTitle() + " offered", item.isVisible());
        screen.onOptionsItemSelected(item);
        idle();
    }

    /** Taps the time field (a tap on an empty one sets now first) and sets the picker's time. */
    public static void pickTime(MBSTimeEdit edit, int iHour, int iMinute) {
        TimePickerDialog picker = (TimePickerDialog) tapForDialog(edit);
        picker.updateTime(iHour, iMinute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the date field (a tap on an empty one may set today first) and sets the picker's date. */
    public static void pickDate(MBSDateEdit edit, int iYear, int iMonth, int iDay) {
        DatePickerDialog picker = (DatePickerDialog) tapForDialog(edit);
        picker.updateDate(iYear, iMonth, iDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Dialog tapForDialog(View field) {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2; i++) {
            field.performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) return dialog;
        }
        throw new AssertionError("no picker opened");
    }

    /** Writes a small JPEG photo into the file, as the camera app does for its output Uri. */
    public static void writePhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Creates SignatureCaptureForm from the intent its caller started, draws a stroke on the pad
     * and taps Done; returns the form's result.
     */
    public static Intent sign(Intent captureIntent) {
        SignatureCaptureForm form = Robolectric.buildActivity(SignatureCaptureForm.class, captureIntent).setup().get();
        idle();
        View pad = form.findViewById(R.id.MBSCapture);
        assertTrue("pad laid out", pad.getWidth() > 0);
        assertEquals("pad keeps its 3:1 shape", pad.getWidth() / 3.0, pad.getHeight(), 1.0);
        long lNow = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, pad.getHeight() / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, pad.getWidth() - 10, 10, 0));
        form.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return shadowOf(form).getResultIntent();
    }
}
