/*
 * Builds the logon request body: user ID, password and app version as encrypted strings, the
 * maximum packet size, and a LOCATIONS array of pending location readings. The Google API
 * connection callbacks only log or do nothing.
 */
package com.evtator.mbsjson.generation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evtator.oncall.MBSGlobals;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonGeneration extends ClientMessageToServer implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final Context _context;
    private final int _iMaxPacketSize;

    public LogonGeneration(Context context, int iMaxPacketSize) {
        Log.d("location", "Constructor");

        _context = context;
        _iMaxPacketSize = iMaxPacketSize;
    }

    public JSONObject generateLogonJSON(String strUserID, String strPassword) {
        Log.d("location", "generateLogonJSON");
        JSONObject data = new JSONObject();
        // A JSONException is logged, and the partly filled object is still returned.
        try {
            AddPropertyStr(data, "USERID", strUserID);
            AddPropertyStr(data, "USERPASSWORD", strPassword);
            // The packet size given to the constructor is sent as an encrypted decimal string.
            AddPropertyInt(data, "MAXPACKETSIZE", _iMaxPacketSize);
            AddPropertyStr(data, "ONCALLSOFTWAREVERSION", MBSGlobals.getInstance().getVersionNo());

            // Generating the array deletes the readings it includes, so each logon carries only
            // locations stored since the previous generateArray call.
            LocationGeneration generation = new LocationGeneration(_context);
            data.put("LOCATIONS", generation.generateArray());
        } catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        Log.d("location", "JSON: " + data.optJSONArray("LOCATIONS"));
        return data;
    }

    /**
     * Connection success needs no action here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("location", "Connection Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.d("location", "Connection Failed");
    }
}
