package com.evtator.oncall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSDBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for the job screen tests: loads the stand-in server's jobs and reference data
 * through the app's own sync, puts a job in a state as the main screen would, opens ViewJob and
 * its tabs, follows started screens, and waits for loaders, which run on background threads.
 */
public final class JobScreenHost {

    public static final long JOB_1001 = 1001;
    public static final long CALLOUT = -2;

    /**
     * Robolectric's spinner calls its selection listener on every setSelection, even for the row
     * already selected or for none; a device calls it from layout, only when the selection changed.
     */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    private JobScreenHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentResolver resolver() {
        return context().getContentResolver();
    }

    /** Starts the stand-in, points the Options at it and runs one sync through UpdateService. */
    public static StandInServer sync() throws IOException, JSONException, RemoteException {
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        StandInServer server = new StandInServer(new File("stubs/data/standin.json"));
        int iPort = server.start(0);
        Context context = context();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Options_ServerURL), "127.0.0.1")
                .putString(context.getString(R.string.Options_ServerPort), Integer.toString(iPort))
                .putString(context.getString(R.string.Options_EngineerCode), "ENG1")
                .putString(context.getString(R.string.Options_EngineerPassword), "SECRET1")
                .putString(context.getString(R.string.Options_Socket_Advanced_Timeout), "5")
                .commit();
        AppHost.bindUpdateService().forceUpdate();
        return server;
    }

    public static void stop(StandInServer server) throws IOException {
        server.stop();
        System.clearProperty(REAL_SPINNER_SELECTION);
    }

    /** The row of a job by call number (action 1), or of the call-out. */
    public static long jobRow(long lCallNo) {
        ContentValues values = new ContentValues();
        values.put("CallNumber", lCallNo);
        values.put("CallActionNumber", lCallNo == CALLOUT ? CALLOUT : 1);
        return MBSDBHelper.getRowID(resolver(), DataModule.Jobs.Uri, values);
    }

    public static void setState(long lRowID, int iState) {
        new JobDBItem(context(), lRowID).updateJobState(iState);
    }

    /** ViewJob as MainForm opens it for a tapped job row, showing its first tab. */
    public static JobView openViewJob(long lRowID) {
        return new JobView(Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(context(), lRowID, null)).setup());
    }

    /**
     * ViewJob with its tab activities. Robolectric's TabHost and TabActivity shadows record the
     * tabs ViewJob adds but start none of them, so this plays the part of the tab host's
     * LocalActivityManager: a tab's activity is built from the intent ViewJob gave its tab, the
     * tab left is paused, a tab shown again is resumed, and closing destroys them all.
     */
    public static final class JobView {
        public final ViewJob viewJob;
        private final ActivityController<ViewJob> _controller;
        private final Map<String, ActivityController<? extends Activity>> _tabs = new HashMap<>();
        private ActivityController<? extends Activity> _current;

        JobView(ActivityController<ViewJob> controller) {
            _controller = controller;
            viewJob = controller.get();
            tab(viewJob.getTabHost().getCurrentTabTag());
        }

        /** The tags of the tabs ViewJob added, in order. */
        public List<String> tags() {
            List<String> tags = new ArrayList<>();
            List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(viewJob.getTabHost()), "tabSpecs");
            for (TabHost.TabSpec spec : specs) tags.add(spec.getTag());
            return tags;
        }

        private Intent intentOf(String strTag) {
            return shadowOf(shadowOf(viewJob.getTabHost()).getSpecByTag(strTag)).getContentAsIntent();
        }

        @SuppressWarnings("unchecked")
        public <T extends Activity> T tab(String strTag) {
            ActivityController<? extends Activity> controller = _tabs.get(strTag);
            if (_current != null && _current != controller) {
                settle(_current.get());
                _current.pause();
            }
            if (controller == null) {
                Intent intent = intentOf(strTag);
                controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
                _tabs.put(strTag, controller);
            } else if (_current != controller) {
                controller.resume();
            }
            _current = controller;
            shadowOf(viewJob).setCurrentActivity(controller.get());
            viewJob.getTabHost().setCurrentTabByTag(strTag);
            idle();
            return (T) controller.get();
        }

        /** Leaves the screen: pauses the tab shown, then destroys the tabs and ViewJob. */
        public void close() {
            if (_current != null) _current.pause();
            for (ActivityController<? extends Activity> controller : _tabs.values()) controller.stop().destroy();
            _controller.pause().stop().destroy();
            idle();
        }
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
    @SuppressWarnings("unchecked")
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders deliver from background threads). */
    public static void await(String strWhat, BooleanSupplier condition) {
        long lDeadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < lDeadline) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting for " + strWhat);
    }

    /** Waits until the loaders of a screen have delivered, as a user waits for the screen to fill. */
    public static void settle(Activity activity) {
        if (activity instanceof FragmentActivity) {
            await("loaders of " + activity.getClass().getSimpleName(), () -> !LoaderManager.getInstance((FragmentActivity) activity).hasRunningLoaders());
        }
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

    /** One column of the first row a query of a table's provider returns, or null without a row. */
    public static String value(Uri uri, String strColumn, String strSelection, Object... args) {
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) strArgs[i] = String.valueOf(args[i]);
        try (Cursor cursor = resolver().query(uri, new String[]{strColumn}, strSelection, strArgs, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static String jobString(long lRowID, String strColumn) {
        return new JobDBItem(context(), lRowID).getStringField(strColumn);
    }

    /** The queued MobileTransactions of a type, their DATA decrypted. */
    public static List<JSONObject> queued(String strType) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        try (Cursor cursor = resolver().query(DataModule.MobileTransactions.Uri, new String[]{"DataType", "Data"},
                "DataType = ?", new String[]{strType}, null)) {
            while (cursor.moveToNext()) {
                result.add(decrypt(new JSONObject(cursor.getString(1))));
            }
        }
        return result;
    }

    private static JSONObject decrypt(JSONObject data) throws JSONException {
        JSONObject result = new JSONObject();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String strKey = keys.next();
            result.put(strKey, decrypt(data.get(strKey)));
        }
        return result;
    }

    private static Object decrypt(Object value) throws JSONException {
        if (value instanceof JSONObject) return decrypt((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray result = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) result.put(decrypt(((JSONArray) value).get(i)));
            return result;
        }
        return value instanceof String ? MBSEncryption.DecryptHexStringToString((String) value) : value;
    }
}
