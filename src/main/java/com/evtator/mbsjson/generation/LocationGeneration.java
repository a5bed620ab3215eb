/*
 * Drains stored location readings into a JSON array for upload. generateArray reads every row from
 * the locations provider and turns each into an object of encrypted fields. It deletes each row as
 * soon as it is in the array, so a later call returns only readings saved since.
 */
package com.evtator.mbsjson.generation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.LocationsContentProvider;
import com.evtator.oncall.database.cursoritems.LocationCursorItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationGeneration extends ClientMessageToServer {
	private final Context _context;

	public LocationGeneration(Context context) {
		_context = context;
	}

	public JSONArray generateArray() throws JSONException {
		JSONArray array = new JSONArray();

		ContentResolver resolver = _context.getContentResolver();
		// Rows come back ordered by the given sort column; a null cursor yields an empty array.
		Cursor cursor = resolver.query(LocationsContentProvider.URIS.CONTENT_URI, null, null, null, "DateTine");
		if (cursor!= null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				LocationCursorItem item = new LocationCursorItem(cursor);
				JSONObject locationObject = createLocationObject(item);
				array.put(locationObject);

				// Each location is removed once it has been added to the array
				int iLocationID = MBSCursorHelper.getInt(cursor, "_id");
				// Builds the single-row URI by appending the row ID to the provider's ID URI.
				Uri uri = LocationsContentProvider.URIS.ID_URI.buildUpon().appendPath(Integer.toString(iLocationID)).build();
				resolver.delete(uri, null, null);

				cursor.moveToNext();
			}
			cursor.close();
		}

		return array;
	}

	protected JSONObject createLocationObject(LocationCursorItem loc) throws JSONException {
		JSONObject locationObject = new JSONObject();

		// The date is converted to XML form before encryption, as AddPropertyDateTime does.
		AddPropertyStr(locationObject, "DATETIME", loc.getDateTime().toXMLDateTime());
		AddPropertyDouble(locationObject, "LATITUDE", loc.getLatitude());
		AddPropertyDouble(locationObject, "LONGITUDE", loc.getLongitude());
		AddPropertyStr(locationObject, "GPS_STATUS", loc.getGPSStatus());

		return locationObject;
	}
}
