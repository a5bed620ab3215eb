/*
 * Process-wide singleton holding the application context and that package's PackageInfo, read once
 * from PackageManager with meta-data. generateMBSGlobals must run before getInstance; until then
 * getInstance returns null.
 */
package com.evtator.oncall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtator.oncall.logging.ErrorHandling;

public class MBSGlobals {

    private static MBSGlobals INSTANCE;
    private Context _context = null;
    private PackageInfo _pInfo = null;

    private MBSGlobals(Context context) {
        _context = context;
        getPackageInfo();
    }


    /**
     * Returns true only for the call that creates the instance; later calls keep the first context
     * and return false.
     */
    public static boolean generateMBSGlobals(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MBSGlobals(context);
            return true;
        } else {
            return false;
        }
    }

    public static MBSGlobals getInstance() {
        return INSTANCE;
    }

    /**
     * Caches the result. On NameNotFoundException it logs and leaves _pInfo null, so a later call
     * tries again.
     */
    public PackageInfo getPackageInfo() {
        if (_pInfo == null){
            try {
                String packageName = _context.getPackageName();
                _pInfo = _context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorHandling.LogException(e);
            }
        }
        return _pInfo;
    }

    /**
     * Gives an empty string when package info could not be read.
     */
    public String getVersionNo() {
        if (_pInfo == null) {
            return "";
        } else {
            return _pInfo.versionName;
        }
    }
}
