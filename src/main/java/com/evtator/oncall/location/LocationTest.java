/*
 * Shows a map with three text fields and fills them from a location service. onCreate loads the
 * layout and looks up the fields. It then asks for the map asynchronously and hands
 * mServiceConnection to GetLocationService.startActionGetLocationBack; onDestroy later unbinds
 * that same connection. Once connected, the activity registers an IGetLocation stub whose
 * getLocation writes status and coordinates into the fields and keeps the position when the status
 * is OK. showOnMap draws only when both the map and a position exist, so whichever of onMapReady
 * or a location report arrives last places the marker.
 */
package com.evtator.oncall.location;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtator.oncall.R;

public class LocationTest extends FragmentActivity implements OnMapReadyCallback 
{
	private EditText _edtGPSStatus = null;
	private EditText _edtLatitude = null;
	private EditText _edtLongitude = null;
	
	private GoogleMap mMap = null;
	/**
	 * Stays null until a report arrives with status OK; later reports with any other status leave
	 * the last good position in place.
	 */
	private LatLng mPosition = null;
	
    private ILocationCallback mCallback = null;
    
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
           Log.d("Location", "onServiceConnected");
           
           // Wraps the raw binder in the ILocationCallback interface so the service can be called
           // as a local object.
           mCallback = ILocationCallback.Stub.asInterface(service);
           
           try {
        	   mCallback.setCallback(new IGetLocation.Stub() {
			@Override
			@SuppressLint("SetTextI18n")
			public void getLocation(String status, double LATITUDE, double LONGITUDE) throws RemoteException {
				Log.d("location", "getLocation()");
				// The match ignores case, so "ok" also counts as a valid fix.
				if (status.equalsIgnoreCase("OK"))
				{
					mPosition = new LatLng(LATITUDE, LONGITUDE);
				}
				// The fields are updated whatever the status, so a failed report still shows the
				// status text and the coordinates it carried.
				_edtGPSStatus.setText(status);
				_edtLatitude.setText(Double.toString(LATITUDE));
				_edtLongitude.setText(Double.toString(LONGITUDE));
				// Each call with both map and position set adds another marker rather than moving
				// an existing one.
				showOnMap();
			}
           	});
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
            // Dropping the proxy means no call is made on a service that is no longer bound.
            mCallback = null;
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("locationTest", "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_test);
		
		_edtGPSStatus = (EditText)findViewById(R.id.edtGPSStatus);
		_edtLatitude = (EditText)findViewById(R.id.edtLatitude);
		_edtLongitude = (EditText)findViewById(R.id.edtLongitude);
		
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
	    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
	            .findFragmentById(R.id.map);
	    // onMapReady runs later, once the map exists; until then mMap is null and showOnMap does
	    // nothing.
	    mapFragment.getMapAsync(this);
	    
	    Log.d("locationTest", "Starting Service");
	    GetLocationService.startActionGetLocationBack(this, mServiceConnection);
	}

	@Override
	protected void onDestroy() 
	{
		// Unbinds the connection that was passed to the service in onCreate.
		this.unbindService(mServiceConnection);
		super.onDestroy();
	}

	private void showOnMap()
	{
		if (mMap != null && mPosition != null)
		{
			mMap.addMarker(new MarkerOptions().position(mPosition));
			// Centres the camera on the position at zoom level 13.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 13));
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
	    mMap = googleMap;
	    showOnMap();
	}
}
