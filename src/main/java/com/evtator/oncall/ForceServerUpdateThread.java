/*
 * Background task that asks the update service to run an update at once, through a weakly held
 * remote API.
 */
package com.evtator.oncall;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import java.lang.ref.WeakReference;

public class ForceServerUpdateThread extends AsyncTask<Integer, Integer, Boolean> {

    /**
     * Held weakly, so the task keeps nothing alive; once the reference is cleared, doInBackground
     * skips the call.
     */
    private final WeakReference<UpdatesRecievedApi> _updatesRecievedApi;

    public ForceServerUpdateThread(final WeakReference<UpdatesRecievedApi> updatesRecievedApi){
        _updatesRecievedApi = updatesRecievedApi;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            if (_updatesRecievedApi.get() != null) {
                _updatesRecievedApi.get().forceUpdate();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returns true whether the call ran, was skipped, or failed with RemoteException.
        return true;
    }
}
