package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The Products reference table, one row per ProductCode.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class ProductsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.productscontentprovider";
    private static final String TABLE_NAME = "products";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
