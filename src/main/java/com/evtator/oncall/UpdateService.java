/*
 * Bound service that repeatedly pulls updates from the server while the engineer is booked on. A
 * Handler posts updateTask, which starts an AsyncTask whose background run calls doUpdates and
 * then reposts updateTask after AutoProcessTime seconds if the timer flag is still set. This gives
 * a self-rescheduling loop that ends once the flag is cleared. doUpdates blocks overlapping runs
 * with a synchronized in-progress flag and wraps CheckForUpdates in start and finish
 * notifications. Bound clients use the AIDL stub to register listeners for progress and error
 * strings, to start, stop or force updates, and to replace the credentials that are used.
 */
package com.evtator.oncall;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.updateservice.CheckForUpdates;
import com.evtator.oncall.updateservice.UpdateListener;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import java.util.ArrayList;
import java.util.List;

public class UpdateService extends Service {


    /**
     * Created with the looper of the thread that constructs the service, so posted updateTask runs
     * there. The loop is stopped by removing updateTask callbacks.
     */
    private final Handler _updateHandler = new Handler();
    private CheckForUpdates _update = null; // Hold a reference to the CheckForUpadates class so we can stop it.
    /**
     * True while doUpdates runs and changed only by tryStartUpdate and doUpdates. It is read from
     * binder, background and Handler threads, so it is volatile.
     */
    private volatile boolean _bUpdateInProgress;
    /**
     * The credentials and endpoint in these four fields are passed to CheckForUpdates. They are
     * loaded from preferences in onCreate and replaced by updateServerCredentials.
     */
    private String _strEngCode;
    private String _strEngPwd;
    private String _strServerAddress;
    private int    _iServerPort;
    /**
     * Every access synchronizes on this list, because binder calls and update broadcasts run on
     * different threads.
     */
    private final List<UpdateListener> listeners = new ArrayList<UpdateListener>();
    /**
     * Set only in handleTimerNotification; it decides whether each finished run reschedules the
     * next.
     */
    private boolean _bTimerRunning;
    /**
     * The icon and caption of the idle notification are kept so doUpdates can restore them after a
     * run.
     */
    private int _iNotificationIcon;
    private String _strNotificationCaption;

    private class processUpdates extends  AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                doUpdates();
            } catch (Exception e) {
                ErrorHandling.LogException(e,"Failed to check for updates");
            } finally {
                // Rescheduling happens only while the timer is running, so stopUpdateTimer called
                // during a run ends the loop. Removing callbacks first prevents two pending tasks
                // if startUpdateTimer posted one meanwhile. For example, an AutoProcessTime of 60
                // gives a 60000 ms delay.
                if (_bTimerRunning) {
                    _updateHandler.removeCallbacks(updateTask);
                    _updateHandler.postDelayed(updateTask,getAutoUpdateTime() * 1000);
                }
            }
            return true;
        }


    }

    // This is the Runnable which overrides the run() method and is executed on the GUI thread.
    private final Runnable updateTask = new Runnable() {
        public void run() {

            Log.i("OnCall", "  Update Service Run - Start");
            try {
                // Moves the network work off the Handler's thread; AsyncTask.execute must be
                // called from the main thread.
                new processUpdates().execute("");
            } catch (Throwable t) { //you should always ultimately catch all exceptions in timer tasks.
                Log.e("OnCall", "Failed to check for updates", t );
            }
            Log.i("OnCall", "  Update Service Run - End");
        }
    };

    private final UpdatesRecievedApi.Stub apiEndpoint = new UpdatesRecievedApi.Stub() {

        // Listeners are matched by hashCode, the same value addListener returns as the id. Returns
        // -1 when no listener matches.
        private int getListenerIndex(int pid) {

            int iAt = -1;
            synchronized (listeners) {
                for (int i=0; i < listeners.size() && iAt == -1; i++) {
                    if ( listeners.get(i).hashCode() == pid) iAt = i;
                }
            }
            return iAt;
        }

        @Override
        public int addListener(UpdateListener listener) throws RemoteException {

            // Returns the listener's hashCode as its id, or -1 when a listener with that hash is
            // already registered. Callers pass this id to removeListener.
            int iListenerId = -1;
            if ( getListenerIndex(listener.hashCode()) == -1) { // Make sure listener hasn't already been added.
                synchronized (listeners) {
                    if ( listeners.add(listener)) iListenerId = listener.hashCode();
                }
            }
            return iListenerId;
        }

        @Override
        public boolean removeListener(int pid) throws RemoteException {

            boolean bSuccess = false;
            int iAt = getListenerIndex(pid);

            if ( iAt != -1 ) { // If found.
                synchronized (listeners) {
                    listeners.remove(iAt);
                    bSuccess = true;
                }
            }
            return bSuccess;
        }

        @Override
        public void forceUpdate() throws RemoteException {
            // Runs doUpdates on the thread handling the call, so it returns only when the update
            // ends. It does nothing if an update is already in progress.
            doUpdates();
        }

        @Override
        public void startTimer() throws RemoteException {
            startUpdateTimer();
        }

        @Override
        public void stopTimer() throws RemoteException {
              stopUpdateTimer();
        }

        @Override
        public boolean timerRunning() throws RemoteException {
            return _bTimerRunning;
        }

        @Override
        public void stopTimerAndFlush() throws RemoteException {

            // stopTimer clears _bTimerRunning, so the run posted one second later is a single
            // final flush and does not reschedule itself.
            stopTimer();
            _updateHandler.postDelayed(updateTask, 1000);
        }

        @Override
        public void stopUpdate() throws RemoteException {
            // Asks the current CheckForUpdates to stop; between runs _update is null and nothing
            // happens.
            if ( _update != null ) _update.stopUpdate();
        }

        @Override
        public void updateServerCredentials(String strEngCode, String strEngPassword, String strServerAddress, int iServerPort) throws RemoteException {
            // These values are used from the next doUpdates on; they are not written back to
            // preferences.
            _strEngCode = strEngCode;
            _strEngPwd = strEngPassword;
            _strServerAddress = strServerAddress;
            _iServerPort = iServerPort;
        }

        @Override
        public boolean updateInProgress() throws RemoteException {
            return _bUpdateInProgress;
        }
    };


    @Override
    public IBinder onBind(Intent intent) {

        // Send our API back to the intent in the case of the UpdateClient.
        String action = UpdateService.class.getName();
        // Only intents whose action is this class's full name receive the API; any other intent
        // gets a null binding.
        if (action.equals(intent.getAction())) {
            Log.d("OnCall", "UpdateService - Bound by intent " + intent);
            return apiEndpoint;
        } else {
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        Log.d("OnCall", "UpdateService - UnBound by intent " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Make it Foreground as otherwise Android will kill it to reclaim memory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Give notification priority - otherwise Android will kill it to reclaim memory.
            startForeground(GlobalApplication.NOTIFICATION_ID_BOOKEDON, OnCallNotifications.createNotification(
                    this,
                    R.drawable.icon_not_booked_on, // icon
                    "OnCall Service Started", // message
                    "", // strText
                    "", // strSummary
                    Boolean.TRUE, // sendAlert
                    OnCallNotifications.NotificationChannels.SyncAlert // Channel
            ));
        }
        DBOpenHelper.getInstance(this); // Just to be sure.
        // Credentials are loaded before the timer can start, so the first run uses the stored
        // values.
        getServerCredentialsFromPrefs();

        // If we are already booked on then start processing updates.
        GlobalApplication thisApp = (GlobalApplication) getApplicationContext();
        // The application's booked-on state decides whether the loop starts. Either branch also
        // runs handleTimerNotification, which sets the idle caption and icon that doUpdates later
        // relies on.
        if ( thisApp.getBookedOnState() ) {
            startUpdateTimer();
        } else // Make sure it isn't running.
            stopUpdateTimer();

        Log.i("OnCall", "Update Service Created");
    }

    private void getServerCredentialsFromPrefs() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = getResources();

        // Missing preferences default to empty strings.
        _strEngCode = prefs.getString(res.getString(R.string.Options_EngineerCode), "");
        _strEngPwd = prefs.getString(res.getString(R.string.Options_EngineerPassword), "");
        _strServerAddress = prefs.getString(res.getString(R.string.Options_ServerURL), "");
        _iServerPort = OptionsPref.getPortNo(prefs);

    }

    @Override
    public void onDestroy() {

        Log.i("OnCall", "onDestroy() Called.");
        super.onDestroy();
        Log.i("OnCall", "!!!Update Service Stopped!!!" );
        // Clears pending runs and the timer flag, so a run already in progress finishes without
        // rescheduling.
        stopUpdateTimer();
    }

    @Override
    protected void finalize() throws Throwable {

        Log.i("OnCall", "finalize() Called.");
        stopUpdateTimer(); // Just to be sure!
        super.finalize();
    }

    private void startUpdateTimer() {

        Log.i("OnCall", "startUpdateTimer() Called.");
        _updateHandler.removeCallbacks(updateTask); // Just to be sure.
        // The first run comes after one second rather than after the full AutoProcessTime
        // interval.
        _updateHandler.postDelayed(updateTask, 1000);
        handleTimerNotification(true);
        Log.i("OnCall", "  Timer Started: " + MBSDateTime.getNow());
    }

    private void stopUpdateTimer() {

        Log.i("OnCall", "stopUpdateTimer() Called.");
        // A run already in progress is not interrupted; it only stops rescheduling because the
        // flag is cleared next.
        _updateHandler.removeCallbacks(updateTask);
        handleTimerNotification(false);
        Log.i("OnCall", "Timer Stopped: " + MBSDateTime.getNow());
    }

    private void handleTimerNotification(boolean bTimerRunning) {

        // The flag is set before the try block, so a notification failure still leaves the timer
        // state correct.
        _bTimerRunning = bTimerRunning;
        try {

	        Log.i("OnCall", "handleTimerNotification(" + Boolean.toString(bTimerRunning));

            String strMessage;

            if ( bTimerRunning ) {
                _strNotificationCaption = "Receiving Auto-Updates";
                strMessage = "Update service started.";
                _iNotificationIcon = R.drawable.icon;
            } else {
                _strNotificationCaption = "NOT Receiving Auto-Updates";
                strMessage = "Update service stopped.";
                _iNotificationIcon = R.drawable.icon_not_booked_on;
            }

            // If we are in the middle of a force update don't change the notification message! Just spam the icon..
            if ( ! _bUpdateInProgress )
                OnCallNotifications.sendNotification(this, GlobalApplication.NOTIFICATION_ID_BOOKEDON, _iNotificationIcon, _strNotificationCaption, strMessage, "", Boolean.TRUE, OnCallNotifications.NotificationChannels.SyncAlert);

        } catch (Exception e) {
            // Notification failures are logged and swallowed, so starting or stopping the timer
            // never throws from here.
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }

    }

    private void doUpdates() {

        if ( tryStartUpdate() ) { // Don't run if a force update is in progress.
            try {
                String strMessage = "Update Started: " + MBSDateTime.getNow().toDisplayDateTime();
                OnCallNotifications.sendNotification(this, GlobalApplication.NOTIFICATION_ID_BOOKEDON, R.drawable.icon_update_in_progress, "Currently Receiving Updates...", strMessage, "OnCall update started ...", Boolean.TRUE, OnCallNotifications.NotificationChannels.SyncAlert);

                _update = new CheckForUpdates(getApplicationContext(),this);
                // Runs on the caller's thread, either the AsyncTask thread or a binder thread. Any
                // exception goes to the caller after the finally block resets state.
                _update.processUpdates( _strEngCode, _strEngPwd, _strServerAddress, _iServerPort);
                strMessage = "Last Update: " + MBSDateTime.getNow().toDisplayDateTime();

                // Only put text in the banner.
                OnCallNotifications.sendNotification(this, GlobalApplication.NOTIFICATION_ID_BOOKEDON, _iNotificationIcon, _strNotificationCaption, strMessage, "OnCall update finished.", Boolean.TRUE, OnCallNotifications.NotificationChannels.SyncAlert);
            } finally {
                // The guard is cleared even when processUpdates throws; otherwise every later run
                // would be skipped.
                _bUpdateInProgress = false;
                _update = null;
            }
        }
    }

    /**
     * Synchronized so the check and set happen as one step, which stops the timer task and
     * forceUpdate from both starting a run. The reset in doUpdates is a plain volatile write.
     */
    private synchronized boolean tryStartUpdate() {
        if (_bUpdateInProgress) return false;
        _bUpdateInProgress = true;
        return true;
    }

    /**
     * Broadcasts to every registered listener while holding the list lock. A listener whose remote
     * call fails is logged and stays registered.
     */
    public void sendUpdateProgressString(String strProgressText) {

        Log.i("OnCall", "sendUpdateProgressString(" + strProgressText + ")");
        synchronized (listeners) {
            for (UpdateListener listener : listeners) {
                try {
                    listener.handleProgressString(strProgressText);
                } catch (RemoteException e) {
                    Log.w("OnCall", "Failed to notify listener " + listener, e);
                }
            }
        }
    }

    /**
     * Same broadcast pattern as sendUpdateProgressString, but it delivers an error message and its
     * source.
     */
    public void sendErrorMessage(String strErrorMessage,String strErrorSource) {

        Log.i("OnCall", "sendUpdateProgressString(" + strErrorSource + " [" + strErrorMessage + "])");
        synchronized (listeners) {
            for (UpdateListener listener : listeners) {
                try {
                    listener.handleError(strErrorMessage,strErrorSource);
                } catch (RemoteException e) {
                    Log.w("OnCall", "Failed to notify listener " + listener, e);
                }
            }
        }
    }

    /**
     * Value is in seconds; doInBackground multiplies it by 1000 for postDelayed.
     */
    private long getAutoUpdateTime() {
        return MBSDBHelper.getConfigLong(getContentResolver(), "AutoProcessTime");
    }
}
