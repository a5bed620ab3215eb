/*
 * Application object for the whole process. On creation it stores itself for the static
 * getContext, loads the title font, sets up MBSGlobals, and starts and binds UpdateService. Once
 * the asynchronous connection callback fires, the service's remote API is available from
 * getUpdateServiceAPI. It also reads the BookedOn flag from the configuration table to decide
 * whether to cancel the booked-on notification. A static activity-visibility flag is kept for
 * activities to set from their resume and pause.
 */
package com.evtator.oncall;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

public class GlobalApplication extends Application {

    public static final String LOGTAG = "OnCall";
    public static final int NOTIFICATION_ID_NEWJOB = 1;
    public static final int NOTIFICATION_ID_BOOKEDON = 2;
    public static final int NOTIFICATION_ID_NEWTIMESHEET = 3;

    private static GlobalApplication _instance;
    private static Typeface _titleFont;
    private static final String TITLE_FONT_PATH = "fonts/HATTEN.TTF";
    private UpdatesRecievedApi _api;

    @Override
    public void onCreate() {
        // Set first, so getContext returns this instance once creation has begun.
        _instance = this;
        _titleFont = Typeface.createFromAsset(getAssets(), TITLE_FONT_PATH);
        MBSGlobals.generateMBSGlobals(this);
        try {
            Intent startServIntent =  new Intent(this,UpdateService.class);
            startServIntent.setAction(UpdateService.class.getName());
            // From Android O, background apps must use startForegroundService, and the started
            // service must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               startForegroundService(startServIntent);
            } else {
                startService(startServIntent);
            }
            // Binding completes asynchronously, so _api stays null and getUpdateServiceAPI returns
            // null until onServiceConnected runs.
            if (!bindService(startServIntent,_serviceConnection, BIND_AUTO_CREATE)) {
                Log.e(LOGTAG, "Failed to bind to service.");
            } else {
                Log.i(LOGTAG, "Bound to service.");
            }
            // super.onCreate sits inside the try, so it runs only if every step before it
            // succeeds.
            super.onCreate();
        } catch (Exception ex) {
            Log.e(LOGTAG,"Error in GlobalApplication.Create [" + ex.getMessage() + "]");
            ErrorHandling.LogException(ex);
        }
    }

    public boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        return ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }

    private final ServiceConnection _serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(LOGTAG,"Service connection established");
            _api =  UpdatesRecievedApi.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(LOGTAG,"Service connection closed");
        }
    };

    public UpdatesRecievedApi getUpdateServiceAPI() {
        return _api;
    }

    /**
     * Returns false when the cursor helper reports the configuration cursor not open. Otherwise it
     * returns the BookedOn value that MBSCursorHelper reads from the cursor.
     */
    public boolean getBookedOnState() {
        final String[] COLUMNS = {
                "_id",
                "BookedOn",
        };

        boolean bookedOn = false;
        Cursor cBookedOn = MBSDBHelper.fetchRecords(getContentResolver(), DataModule.Configuration.Uri,
                COLUMNS, null, null, null);
        if (MBSCursorHelper.cursorOpen(cBookedOn)) {
            bookedOn = MBSCursorHelper.getBoolean(cBookedOn, "BookedOn");
            cBookedOn.close();
        }
        return bookedOn;
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices.
        cancelBookedOnNotification();
        unbindService(_serviceConnection);
        super.onTerminate();
    }

    public void cancelBookedOnNotification() {
        // The booked-on notification is removed only when the configuration says the user is not
        // booked on.
        if (!getBookedOnState()) {
            OnCallLib.cancelNotification(this, NOTIFICATION_ID_BOOKEDON);
        }
    }

    public static Typeface getTitleFont() {
        return _titleFont;
    }

    public static Context getContext() {
        return _instance;
    }

    /**
     * Static flag with no synchronisation, written only through activityResumed and
     * activityPaused.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() { return activityVisible; }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
