package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The Locations table (TableLocations), positions recorded until they are sent to the server.
 * MBSContentProvider serves the table URI and a row appended by its _id.
 */
public class LocationsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.locationscontentprovider";

    /**
     * The table name, which MBSContentProvider takes from the path.
     */
    private static final String BASE_PATH = "locations";

    public static class URIS {
        private static final String URI_BASE = "content://" + AUTHORITY + "/" + BASE_PATH;

        public static final Uri CONTENT_URI = Uri.parse(URI_BASE);

        /**
         * Same as CONTENT_URI. Callers append a row id to delete that row.
         */
        public static final Uri ID_URI = CONTENT_URI;
    }
}
