/*
 * Starts UpdateService when a broadcast arrives. On Android 8 and later it does so only while an
 * app activity is visible, since that platform restricts starting background services.
 */
package com.evtator.oncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(GlobalApplication.isActivityVisible()) {
                startBackgroundService(context);
            }
        } else {
            startBackgroundService(context);
        }
    }

    private void startBackgroundService(Context context) {
        Intent i = new Intent(context,UpdateService.class);
        // The action is set to the service's class name.
        i.setAction(UpdateService.class.getName());
        Log.i("DEBUG","BootReceiver onReceive");
        context.startService(i);
    }
}
