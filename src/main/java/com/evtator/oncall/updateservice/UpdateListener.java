package com.evtator.oncall.updateservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback registered with UpdateService through UpdatesRecievedApi.addListener. The service
 * identifies each listener by its hashCode.
 */
public interface UpdateListener extends IInterface {

    void handleProgressString(String strProgressText) throws RemoteException;

    void handleError(String strErrorMessage, String strErrorSource) throws RemoteException;

    /**
     * Local-side stub. The service runs in the app's process, so no Proxy is needed.
     */
    abstract class Stub extends Binder implements UpdateListener {
        private static final String DESCRIPTOR = "com.evtator.oncall.updateservice.UpdateListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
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
