package com.evtator.oncall.helperclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.io.File;
import java.io.IOException;

/**
 * Moves files from the old shared-storage folder into the app's base path, then rewrites the
 * attachment paths stored in the database.
 */
public class MBSUpgradeFilesHelper {

    final String _strOldBasePath = Environment.getExternalStorageDirectory().getPath() + "/MBS/";
    /**
     * Ends with "/", which getNewLocation relies on so only whole folder prefixes are replaced.
     */
    final String _strOldFilePath = _strOldBasePath + "OnCall/";

    private Context _context;

    public MBSUpgradeFilesHelper(Context context) {
        _context = context;
    }

    public String get_OldBasePath() { return _strOldBasePath; }
    public String get_OldFilePath() { return _strOldFilePath; }

    public boolean oldFilesExist() {
        return new File(_strOldFilePath).exists();
    }

    // =============================================================================================


    /**
     * Used to call back results updates for long running steps
     */
    public interface IMoveFilesToNewLocationCallback extends MBSFileHelper.ICopyUpdateProgress {
        /**
         * If called, can be assumed that step will take a while and can be used to update progress visual indicator
         * @param strTitle Message detailing what step the application has reached
         */
        void updatingDataCallBack(String strTitle);
    }


    /**
     * Copies files used in the previous location and updates the DB to reflect file location
     * @return TRUE on success, otherwise FALSE.
     */
    public boolean moveFilesToNewLocation(IMoveFilesToNewLocationCallback callBack) {
        boolean blnResult = moveFilesToAppPrivateStorage(callBack);

        // Paths are rewritten only after the copy succeeds, so records never point at the new
        // folder when the copy failed or the old folder was missing.
        if (blnResult)
            updateJobAttachmentsFileLocationInDB(callBack);

        return blnResult;
    }


    /**
     * Copies all files from old location to the new private location and removes previous download location
     * @return TRUE on success, otherwise FALSE (also FALSE when the old location does not exist).
     */
    protected boolean moveFilesToAppPrivateStorage(IMoveFilesToNewLocationCallback callBack) {
        boolean blnResult = false;

        File fromFolder = new File(_strOldFilePath);
        if (fromFolder.exists()) {
            File fileToFolder = DataModule.getBasePath(_context);

            try {
                MBSFileHelper.copyDirectoryAndContents(fromFolder, fileToFolder, callBack);
                // Deletes only the copied "OnCall/" folder, not the whole "MBS/" base, and only
                // once the copy finished without an IOException.
                MBSFileHelper.deleteDirAndContents(fromFolder);
                blnResult = true;
            } catch (IOException e) {
                // On failure the old folder is left in place and false is returned.
                Toast.makeText(_context, "Failed to move files to new location", Toast.LENGTH_LONG).show();
            }
        }

        return blnResult;
    }


    /**
     * Method updates the stored location (name) of the file used when performing the upgrade action
     */
    protected void updateJobAttachmentsFileLocationInDB(IMoveFilesToNewLocationCallback callBack) {
        String[] fields = new String[]{"_id"
                                     , "FileName"
        };

        // No selection, so every attachment row is visited. Rows whose path is not under the old
        // folder are written back unchanged.
        Cursor cursor = _context.getContentResolver().query(DataModule.JobAttachments.Uri, fields, null, null, null);
        if (MBSCursorHelper.cursorOpen(cursor)) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long lRecordID = MBSCursorHelper.getLong(cursor, "_id");
                    String strFileName = MBSCursorHelper.getString(cursor, "FileName");

                    String strNewLocation = getNewLocation(strFileName);

                    if (callBack != null)
                        callBack.updatingDataCallBack("Updating value in DB from [" + strFileName + "] to [" + strNewLocation + "]");

                    ContentValues cv = new ContentValues();
                    cv.put("FileName", strNewLocation);
                    MBSDBHelper.updateRecord(_context.getContentResolver(), cv, DataModule.JobAttachments.Uri, lRecordID);

                    cursor.moveToNext();
                }
            } finally {
                // Closes the cursor even if an update throws part way through.
                cursor.close();
            }
        }
    }

    /**
     * Updates an existing location reference to the new location to be used by the application
     * @return String containing the new file location of the original strLocation parameter
     */
    protected String getNewLocation(String strLocation) {

        // Both paths are given a trailing separator so "/sdcard/MBS/OnCall/a.jpg" becomes
        // "<base>/a.jpg" rather than joining the folder and file names.
        String strSource = _strOldFilePath;
        if (!strSource.endsWith(File.separator))
            strSource += File.separator;

        String strDest = DataModule.getBasePath(_context).getPath();
        if (!strDest.endsWith(File.separator))
            strDest += File.separator;

        // String.replace changes every occurrence, not only a leading prefix. A path without the
        // old folder comes back unchanged, and a null strLocation throws NullPointerException.
        return strLocation.replace(strSource, strDest);
    }

}
