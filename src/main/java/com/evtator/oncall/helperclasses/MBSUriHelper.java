package com.evtator.oncall.helperclasses;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class MBSUriHelper {

    public static void grantReadPermission(Context context, Intent intent, Uri uri) {
        grantPermission(context, intent, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void grantReadWritePermission(Context context, Intent intent, Uri uri) {
        grantPermission(context, intent, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Helper method to grant permission to a URL to the specific application determined by an intent.
     * @param context The relevant context
     * @param intent The intent used to determine which application will be allowed to use the URL
     * @param uri The URL which is to be shared
     * @param permissionFlags The access permission flag which should be allowed
     */
    private static void grantPermission(Context context, Intent intent, Uri uri, int permissionFlags) {
        // On API 19 and below, each package that can handle the intent is granted access directly.
        // Later versions rely on the flags carried by the intent itself.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resInfo : resInfoList) {
                // If no activity matches, no grant is made.
                context.grantUriPermission(resInfo.activityInfo.packageName, uri, permissionFlags);
            }
        }
        else
            intent.addFlags(permissionFlags);
    }

    /**
     * Returns the file URI depending on the Android SDK version. (Up to Android M returns a file URI, later versions return a FileProvider URI)
     * @param context The application context
     * @param file The file to be returned
     * @return a valid URI which can be shared to other applications
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            return Uri.fromFile(file);
        else
            return FileProvider.getUriForFile(context, "com.evtator.oncall.fileprovider", file);
    }
}
