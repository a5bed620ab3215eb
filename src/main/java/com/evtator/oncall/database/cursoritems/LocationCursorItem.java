/*
 * Holds one timestamped latitude/longitude reading with a GPS status string and adds it as a new
 * row through the locations content provider. An item made with no arguments is stamped with the
 * current time, while one made from a cursor takes every value from the current row, with "_id"
 * read by the base class. insertToDB writes under the same column names the cursor constructor
 * reads, including "DateTine", so a stored row reads back into matching fields.
 */
package com.evtator.oncall.database.cursoritems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.LocationsContentProvider;

public class LocationCursorItem extends MBSCursorItem	{
	
	/**
	 * Set in both constructors, but the setter accepts null.
	 */
	private MBSDateTime _DateTime = null;
	private double _Latitude = 0D;
	private double _Longitude = 0D;
	private String _GPSStatus = null;

	@Override
	public Uri insertToDB(Context pContext) {
		ContentValues cv = new ContentValues();
		// _DateTime must be non-null when this runs, or the call throws a NullPointerException.
		cv.put("DateTine", _DateTime.toDBStorageVal());
		cv.put("Latitude", _Latitude);
		cv.put("Longitude", _Longitude);
		cv.put("GPSStatus", _GPSStatus);
		// The returned URI is whatever the content resolver gives back for the new row; the ID
		// field is not written or updated.
		Uri uri = pContext.getContentResolver().insert(LocationsContentProvider.URIS.CONTENT_URI, cv);
		return uri;
	}
	
	public LocationCursorItem() {
		super();
		_DateTime = MBSDateTime.getNowNoFilter();
	}
	public LocationCursorItem(Cursor pCursor) {
		super(pCursor);
		_DateTime = MBSCursorHelper.getDateTime(pCursor, "DateTine");
		_Latitude = MBSCursorHelper.getDouble(pCursor, "Latitude");
		_Longitude = MBSCursorHelper.getDouble(pCursor, "Longitude");
		_GPSStatus = MBSCursorHelper.getString(pCursor, "GPSStatus");
	}
	
	public MBSDateTime getDateTime() {
		return _DateTime;
	}

	public void setDateTime(MBSDateTime _DateTime) {
		this._DateTime = _DateTime;
	}

	public double getLatitude() {
		return _Latitude;
	}

	public void setLatitude(double _Latitude) {
		this._Latitude = _Latitude;
	}

	public double getLongitude() {
		return _Longitude;
	}

	public void setLongitude(double _Longitude) {
		this._Longitude = _Longitude;
	}

	public String getGPSStatus() {
		return _GPSStatus;
	}

	public void setGPSStatus(String _GPSStatus) {
		this._GPSStatus = _GPSStatus;
	}
}
