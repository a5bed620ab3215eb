package com.evtator.oncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.updateservice.UpdateListener;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Does the host's part that Android does on a device and Robolectric does not, for every test:
 * creates UpdateService and hands its binder to the app's own binding, follows started screens,
 * starts the stand-in server and syncs with it, waits for what the app posts to the main looper,
 * makes the user's gestures on buttons, lists, menus, pickers and the signature pad, and reads
 * the app's database and the stand-in's journal.
 */
public class AppHost extends GlobalApplication implements TestLifecycleApplication {

    /**
     * Robolectric's spinner calls its selection listener on every setSelection, even for the row
     * already selected or for none; a device calls it from layout, only when the selection changed.
     */
    public static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    private static StandInServer _standIn;

    /*
     * Robolectric runs every test with this application (src/test/resources/robolectric.properties)
     * and calls these around each. A device starts each run in a new process; here static fields
     * stay from the tests before, so the database helper and the file provider's roots, made for an
     * earlier test's data folder (or set late by its threads), are dropped before a test, and the
     * stand-in server and spinner mode a test started are dropped after it. A loader's load still
     * running when a test ends is let finish and deliver first, so it cannot reach the next test.
     */
    @Override
    public void beforeTest(Method method) {
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "_instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await("the loaders' loads to finish and deliver", () -> {
            pause(); // a load the last idle started is then running on a worker
            return loads.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
        System.clearProperty(REAL_SPINNER_SELECTION);
        try {
            if (_standIn != null) _standIn.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        _standIn = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentResolver resolver() {
        return context().getContentResolver();
    }

    /** Creates UpdateService as the system would for GlobalApplication's bindService and returns the bound API. */
    public static UpdatesRecievedApi bindUpdateService() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        idle();
        Intent intent = new Intent(app, UpdateService.class).setAction(UpdateService.class.getName());
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, UpdateService.class), binder);
        }
        return app.getUpdateServiceAPI();
    }

    /**
     * Starts the launcher activity SplashScreen with the given splash time, waits until it starts
     * the next screen, and creates that screen.
     */
    public static Activity startApp(int iSplashTime) {
        Intent splashIntent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra(SplashScreen.ExtraFields.SPLASH_TIME, iSplashTime);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
        await("SplashScreen to open a screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /**
     * Starts the stand-in server on a free loopback port, to be stopped after the test, and points
     * the app's Options at it as the Options screen stores them, logging on as ENG1 with the password.
     */
    public static StandInServer startStandIn(String strPassword) throws IOException, JSONException {
        _standIn = new StandInServer(new File("stubs/data/standin.json"));
        int iPort = _standIn.start(0);
        Context context = context();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Options_ServerURL), "127.0.0.1")
                .putString(context.getString(R.string.Options_ServerPort), Integer.toString(iPort))
                .putString(context.getString(R.string.Options_EngineerCode), "ENG1")
                .putString(context.getString(R.string.Options_EngineerPassword), strPassword)
                .putString(context.getString(R.string.Options_Socket_Advanced_Timeout), "5")
                .commit();
        return _standIn;
    }

    /**
     * Starts the stand-in as ENG1, binds the update service and runs one sync, which brings the
     * configuration, reference lists, jobs and timesheets; returns the bound API.
     */
    public static UpdatesRecievedApi startAndSync() throws Exception {
        startStandIn("SECRET1");
        UpdatesRecievedApi api = bindUpdateService();
        sync(api);
        return api;
    }

    /** Runs one forced update, as the app's "update now" does, and returns the errors the app reported to its listeners. */
    public static List<String> sync(UpdatesRecievedApi api) throws RemoteException {
        List<String> errors = new ArrayList<>();
        UpdateListener.Stub listener = new UpdateListener.Stub() {
            @Override
            public void handleProgressString(String strProgressText) {
            }

            @Override
            public void handleError(String strErrorMessage, String strErrorSource) {
                errors.add(strErrorMessage);
            }
        };
        int iId = api.addListener(listener);
        api.forceUpdate();
        api.removeListener(iId);
        idle();
        return errors;
    }

    public static boolean updateInProgress() {
        try {
            return ((GlobalApplication) RuntimeEnvironment.getApplication()).getUpdateServiceAPI().updateInProgress();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /** The DATA of each transaction of the type the test's stand-in applied, oldest first. */
    public static List<JSONObject> journal(String strType) {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : _standIn.getJournal())
            if (entry.optString("DATATYPE").equals(strType)) entries.add(entry.optJSONObject("DATA"));
        return entries;
    }

    /** The transactions of a type waiting in MobileTransactions, oldest first, their DATA decrypted. */
    public static List<JSONObject> queued(String strType) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        try (Cursor cursor = resolver().query(DataModule.MobileTransactions.Uri, new String[]{"Data"},
                "DataType = ?", new String[]{strType}, "_id")) {
            while (cursor.moveToNext()) result.add((JSONObject) mapScalars(new JSONObject(cursor.getString(0)), false));
        }
        return result;
    }

    /** Every scalar encrypted as the server sends it, or decrypted as the app sent it. */
    public static Object mapScalars(Object value, boolean bEncrypt) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject result = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String strKey = keys.next();
                result.put(strKey, mapScalars(((JSONObject) value).get(strKey), bEncrypt));
            }
            return result;
        }
        if (value instanceof JSONArray) {
            JSONArray result = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) result.put(mapScalars(((JSONArray) value).get(i), bEncrypt));
            return result;
        }
        if (bEncrypt) return MBSEncryption.EncryptStringToHexStringUnicode(String.valueOf(value));
        return value instanceof String ? MBSEncryption.DecryptHexStringToString((String) value) : value;
    }

    /** Rows of the app's database for the query, one String[] of all columns each. */
    public static List<String[]> rows(String strSql, String... args) {
        List<String[]> lstRows = new ArrayList<>();
        try (Cursor cursor = DBOpenHelper.getInstance(context()).getReadableDatabase().rawQuery(strSql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = cursor.getString(i);
                lstRows.add(row);
            }
        }
        return lstRows;
    }

    /** The first column of the query's rows. */
    public static List<String> column(String strSql, String... args) {
        List<String> values = new ArrayList<>();
        for (String[] row : rows(strSql, args)) values.add(row[0]);
        return values;
    }

    /** The first column of the query's first row, or null without a row. */
    public static String value(String strSql, String... args) {
        List<String> values = column(strSql, args);
        return values.isEmpty() ? null : values.get(0);
    }

    /** One column of the first row a query of a table's provider returns, or null without a row. */
    public static String value(Uri uri, String strColumn, String strSelection, Object... args) {
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) strArgs[i] = String.valueOf(args[i]);
        try (Cursor cursor = resolver().query(uri, new String[]{strColumn}, strSelection, strArgs, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as the app's tasks, loaders and threads post their results there. */
    public static void await(String strWhat, BooleanSupplier condition) {
        long lDeadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < lDeadline) {
            idle();
            if (condition.getAsBoolean()) return;
            pause();
        }
        throw new AssertionError("timed out waiting for " + strWhat);
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks the button that shows the given text, as the user does. */
    public static void click(Activity activity, String strText) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof Button && ((Button) view).getText().toString().equals(strText)) {
                view.performClick();
                idle();
                return;
            }
            if (view instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
        }
        throw new AssertionError("No button " + strText);
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialogButton(int iWhich) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(iWhich).performClick();
        idle();
    }

    /** Gives a screen a size, so its lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The row at a position of a list on a screen, after giving the screen a size. */
    public static View row(Activity activity, ListView list, int iPosition) {
        layout(activity);
        return list.getChildAt(iPosition - list.getFirstVisiblePosition());
    }

    /** Taps the row at a position of a list on a screen. */
    public static void clickRow(Activity activity, ListView list, int iPosition) {
        list.performItemClick(row(activity, list, iPosition), iPosition, list.getItemIdAtPosition(iPosition));
        idle();
    }

    /** The position of the first row of a cursor-backed list whose column holds the value. */
    public static int positionOf(ListView list, String strColumn, String strValue) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            if (strValue.equals(cursor.getString(cursor.getColumnIndexOrThrow(strColumn)))) return i;
        }
        throw new AssertionError("no row with " + strColumn + " " + strValue);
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

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds and shows the screen the app last asked to start, which must be of the given class.
     * It was started from another screen, so it is not the root of its task (Back finishes it).
     */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> activityClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !activityClass.equals(activityClass(intent))) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(controller.get()).setIsTaskRoot(false);
        idle();
        return controller;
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
