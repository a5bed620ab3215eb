package com.evtator.oncall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.updateservice.UpdateListener;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The sync tests' side of the host: starts the stand-in server on a free loopback port, stores
 * the server settings as the Options screen does, runs a forced update as ForceServerUpdateThread
 * does, and reads the app's database.
 */
public final class SyncHost {

    private SyncHost() {
    }

    /** Starts the stand-in and points the app's Options at it, logging on as ENG1 with the given password. */
    public static StandInServer startStandIn(String strPassword) throws Exception {
        StandInServer server = new StandInServer(new File("stubs/data/standin.json"));
        int iPort = server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Options_ServerURL), "127.0.0.1")
                .putString(context.getString(R.string.Options_ServerPort), Integer.toString(iPort))
                .putString(context.getString(R.string.Options_EngineerCode), "ENG1")
                .putString(context.getString(R.string.Options_EngineerPassword), strPassword)
                .putString(context.getString(R.string.Options_Socket_Advanced_Timeout), "5")
                .commit();
        DBOpenHelper.getInstance(context).getReadableDatabase();
        return server;
    }

    /** Runs one forced update and returns the errors the app reported to its listeners. */
    public static List<String> sync(UpdatesRecievedApi api) throws Exception {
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
        return errors;
    }

    /** Idles the main looper until the condition holds, as the app's AsyncTasks post their results there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button that shows the given text, as the user does. */
    public static void click(Activity activity, String strText) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof Button && ((Button) view).getText().toString().equals(strText)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (view instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
        }
        throw new AssertionError("No button " + strText);
    }

    /** The first column of the query's rows, as text. */
    public static List<String> column(String strSql, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(strSql, args)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    public static String value(String strSql, String... args) {
        List<String> values = column(strSql, args);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The journal's entries of one DATATYPE, their DATA only. */
    public static List<JSONObject> journal(StandInServer server, String strType) {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : server.getJournal())
            if (entry.optString("DATATYPE").equals(strType)) entries.add(entry.optJSONObject("DATA"));
        return entries;
    }
}
