/*
 * A background IntentService that looks up the device's last known location through Google Play
 * services and reports it once. Starting it with the GETLOCATION action builds and connects a
 * GoogleApiClient, but only when the LocationEnabled config flag is set; the connection callbacks
 * do the rest. onConnected checks location permission, reads the last location and passes the
 * result to a local listener if one is set, otherwise to recordLocationData, then disconnects.
 * recordLocationData forwards to a bound client's IGetLocation callback when one is registered, or
 * else stores a location record in the database. Failures are reported with latitude and longitude
 * of 0.
 */
package com.evtator.oncall.location;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.cursoritems.LocationCursorItem;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetLocationService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Action string that onHandleIntent matches; intents carrying any other action are ignored.
     */
    private static final String ACTION_GETLOCATION = "com.evtator.oncall.location.action.GETLOCATION";

    /**
     * Set only in handleActionGetLocation and used by the connection callbacks, so onConnected
     * relies on that call having run first.
     */
    private GoogleApiClient _googleApiClient;

    /**
     * Registered remotely through the binder returned by onBind; while it is null, results go to
     * the database instead.
     */
    private IGetLocation _iGetLocation = null;

    public GetLocationService() {
        super("GetLocationService");
    }

    /**
     * Binder handed to bound clients; the client's setCallback call stores its IGetLocation for
     * later results.
     */
    private final ILocationCallback.Stub _callback = new ILocationCallback.Stub() {
        public void setCallback(IGetLocation cb) throws RemoteException {
            _iGetLocation = cb;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return _callback;
    }

    /**
     * Starts this service to get the current location. If
     * the service is already performing a task this action will be queued.
     */
    public static void startActionGetLocation(Context context) {
        Intent intent = new Intent(context, GetLocationService.class);
        intent.setAction(ACTION_GETLOCATION);
        context.startService(intent);
    }

    /**
     * Starts the service and then binds with no flags. The startService call creates the service,
     * so the binding attaches to that running instance and the caller can register its callback.
     */
    public static void startActionGetLocationBack(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, GetLocationService.class);
        intent.setAction(ACTION_GETLOCATION);
        context.startService(intent);
        context.bindService(intent, callback, 0);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GETLOCATION.equals(action)) {
                handleActionGetLocation();
            }
        }
    }

    /**
     * Connects to the Google API client in the background thread when location is enabled.
     */
    private void handleActionGetLocation() {
        Log.d("locationService", "Creating GoogleAPIClient");
        // When the flag is off, no client is built and nothing is reported or recorded.
        if (MBSDBHelper.getConfigBool(getContentResolver(), "LocationEnabled")) {
            _googleApiClient =
                    new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();

            Log.d("locationService", "Calling Connect");
            // connect returns at once; the result arrives later through onConnected or
            // onConnectionFailed.
            _googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("locationService", "Connected");
        // Fails only when both fine and coarse permission are missing; either one alone is enough
        // to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("locationService", "No Permission");

            if (mOnChangedListener != null)
                mOnChangedListener.onLocation("Failed to get location: No Permission", 0, 0);
            else
                recordLocationData("Failed to get location: No Permission", 0, 0);

            return;
        }

        // Returns a cached fix rather than requesting a new one, so it can be null even with
        // permission granted.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);

        if (lastLocation != null) {
            if (mOnChangedListener != null)
                mOnChangedListener.onLocation("OK", lastLocation.getLatitude(), lastLocation.getLongitude());
            else
                recordLocationData("OK", lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            Log.d("locationService", "location is null");

            if (mOnChangedListener != null)
                mOnChangedListener.onLocation("Failed to get location: GetLastLocation() was null [Device may not have access to Google API's]", 0, 0);
            else
                recordLocationData("Failed to get location: GetLastLocation() was null [Device may not have access to Google API's]", 0, 0);

            // A null location indicates that the device may not have access to Google API's.
        }
        // Runs on the success and null-location paths; the no-permission path returns before
        // reaching it.
        _googleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("locationService", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("locationService", "onConnectionFailed: " + connectionResult);

        // Uses recordLocationData directly, so a set OnLocationListener is not told about
        // connection failures.
        recordLocationData("Failed to connect: " + connectionResult.getErrorMessage(), 0, 0);
    }

    private void recordLocationData(String strGPSStatus, double dblLatitude, double dblLongitude) {
        // A RemoteException from the client is printed, and no database record is written in its
        // place.
        if (_iGetLocation != null) {
            try {
                _iGetLocation.getLocation(strGPSStatus, dblLatitude, dblLongitude);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Fallback path: the status text and coordinates are inserted through the service
            // context.
            LocationCursorItem LocationRecord = new LocationCursorItem();
            LocationRecord.setLatitude(dblLatitude);
            LocationRecord.setLongitude(dblLongitude);
            LocationRecord.setGPSStatus(strGPSStatus);

            LocationRecord.insertToDB(this);
        }
    }

    public interface OnLocationListener {
        void onLocation(String message, double dblLatitude, double dblLongitude);
    }

    /**
     * Takes priority over both the remote callback and the database in onConnected when non-null.
     */
    private OnLocationListener mOnChangedListener = null;

    public void setOnChangedListener(OnLocationListener locationListener)
    {
        mOnChangedListener = locationListener;
    }
}
