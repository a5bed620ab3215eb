package com.evtator.oncall.updateservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The API UpdateService hands to the clients that bind to it: listeners, the update timer and
 * forced updates.
 */
public interface UpdatesRecievedApi extends IInterface {

    /**
     * Returns the listener's id (its hashCode), or -1 when it is already registered.
     */
    int addListener(UpdateListener listener) throws RemoteException;

    boolean removeListener(int pid) throws RemoteException;

    /**
     * Runs an update on the calling thread and returns when it has finished.
     */
    void forceUpdate() throws RemoteException;

    void startTimer() throws RemoteException;

    void stopTimer() throws RemoteException;

    boolean timerRunning() throws RemoteException;

    /**
     * Stops the timer and runs one last update.
     */
    void stopTimerAndFlush() throws RemoteException;

    void stopUpdate() throws RemoteException;

    void updateServerCredentials(String strEngCode, String strEngPassword, String strServerAddress, int iServerPort) throws RemoteException;

    boolean updateInProgress() throws RemoteException;

    /**
     * Local-side stub. GlobalApplication binds to UpdateService in its own process, so the binder
     * it gets is always this stub and no Proxy is needed.
     */
    abstract class Stub extends Binder implements UpdatesRecievedApi {
        private static final String DESCRIPTOR = "com.evtator.oncall.updateservice.UpdatesRecievedApi";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local API behind the binder, or null for a null binder (the service is not
         * bound yet).
         */
        public static UpdatesRecievedApi asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            return (UpdatesRecievedApi) obj.queryLocalInterface(DESCRIPTOR);
        }

        /**
         * Returns this stub as its binder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
