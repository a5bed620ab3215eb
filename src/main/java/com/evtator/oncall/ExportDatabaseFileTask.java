/*
 * Copies the MobileData.DB database file, off the UI thread, in either direction between the app's
 * database directory and a "Database" folder under the base path that DataModule reports.
 * doInBackground reads the payload's task type and publishes a progress update, which
 * onProgressUpdate turns into a ProgressDialog on the UI thread. It then picks the source file and
 * destination directory and copies through doCopy and copyFile. copyFile leaves the byte count in
 * a field. onPostExecute reloads the form, closes the dialog and shows a toast, reading the
 * destination and byte count left behind by the background step.
 */
package com.evtator.oncall;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evtator.oncall.MainPage.MainForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportDatabaseFileTask extends AsyncTask<ExportDatabaseFileTask.Payload, ExportDatabaseFileTask.ProgressUpdate, ExportDatabaseFileTask.Payload> {

    /**
     * Carries the task type and form into the background step and is handed back to onPostExecute,
     * with _bSuccess set by doInBackground.
     */
    public static class Payload {
        public int _iTaskType;
        public boolean _bSuccess;
        public MainForm _mainForm;

        public Payload(int iTaskType, MainForm form) {
            _iTaskType = iTaskType;
            _mainForm = form;
            _bSuccess = false;
        }
    }

    /**
     * Only SHOW_PROGRESS is acted on by onProgressUpdate; any other code in _iTaskType passes
     * through with no effect.
     */
    public class ProgressUpdate {
        public static final int SHOW_PROGRESS = 1001;
        public static final int CHANGE_LABEL = 1002;

        public int _iTaskType;
        public String _strCaption;
        public Context _context;

        public ProgressUpdate(int iTaskType, String strCaption, Context context) {
            _iTaskType = iTaskType;
            _strCaption = strCaption;
            _context = context;
        }
    }

    public static final int DB_IMPORT = 1001;
    public static final int DB_EXPORT = 1002;

    private ProgressDialog dialog;
    private static final String SUBDIR = "Database";

    private File dbSource;
    private File destinationDir;

    /**
     * Written by copyFile on the background thread and read later in onPostExecute for the success
     * message.
     */
    private long _lBytesTransferred = 0;


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(ProgressUpdate... values) {
        // Only the first update of each publishProgress call is read, and each SHOW_PROGRESS
        // builds a new dialog that replaces the one held in the dialog field.
        ProgressUpdate pu = values[0];
        if (pu._iTaskType == ProgressUpdate.SHOW_PROGRESS) {
            dialog = new ProgressDialog(pu._context);
            dialog.setMessage(pu._strCaption);
            dialog.show();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected Payload doInBackground(Payload ... payload) {
        // Stays false when the task type matches neither case, so the returned payload reports
        // failure.
        Boolean success = false;

        Payload pLoad = payload[0];
        switch (pLoad._iTaskType) {
            case DB_IMPORT:
                publishProgress(new ProgressUpdate(ProgressUpdate.SHOW_PROGRESS, "Importing database", pLoad._mainForm));

                // Import reads <basePath>/Database/MobileData.DB and copies it into the folder
                // that holds the app's live database. doCopy keeps the source file name, so the
                // live MobileData.DB is overwritten.
                dbSource = new File(DataModule.getBasePath(pLoad._mainForm), SUBDIR);
                dbSource = new File(dbSource, "MobileData.DB");
                destinationDir = GlobalApplication.getContext().getDatabasePath("MobileData.DB").getParentFile();
                success = doCopy(dbSource, destinationDir);
                break;
            case DB_EXPORT: // Export DB
                publishProgress(new ProgressUpdate(ProgressUpdate.SHOW_PROGRESS, "Exporting database", pLoad._mainForm));

                // Export copies the opposite way: from the live database file into
                // <basePath>/Database, creating that folder if it is missing.
                dbSource = GlobalApplication.getContext().getDatabasePath("MobileData.DB");
                destinationDir = new File(DataModule.getBasePath(pLoad._mainForm), SUBDIR);
                success = doCopy(dbSource, destinationDir);
                break;
        }
        pLoad._bSuccess = success;
        return pLoad;
    }

    /**
     * Creates the destination folder when absent, then copies into a file named after the source.
     * Any IOException is logged and turned into false instead of being thrown.
     */
    private Boolean doCopy(File src, File dstDir) {
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }

        File dst = new File(dstDir, src.getName());

        try {
            // createNewFile does nothing if the file exists; FileOutputStream in copyFile
            // truncates it, so old contents are replaced rather than appended to.
            dst.createNewFile();
            copyFile(src, dst);
        } catch (IOException e) {
            Log.e("OnCall", e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Copies the whole file with a single transferTo from position 0 for inChannel.size() bytes.
     * The count it returns is stored, and it can be smaller than the file size.
     */
    void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();

        try
        {
            _lBytesTransferred = inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally {
            // Closing a stream also closes its channel, so the later channel close calls have no
            // further effect.
            inStream.close();
            outStream.close();
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    @Override
    protected void onPostExecute(Payload result) {
        // The form is reloaded whether or not the copy succeeded.
        result._mainForm.fillData();

        String caption = "Export";
        if (result._iTaskType == DB_IMPORT) {
            caption = "Import";
        }
        // The dialog field is set only by onProgressUpdate, so this step relies on doInBackground
        // having published SHOW_PROGRESS.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result._bSuccess) {
            // For example, an import of 8192 bytes reads "Import successful!" followed by "[8192
            // bytes transferred to <database folder>]".
            Toast.makeText(result._mainForm, caption + " successful!\n[" + _lBytesTransferred + " bytes transferred to " +
                    destinationDir.getAbsolutePath() + "]", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(result._mainForm, caption + " failed", Toast.LENGTH_SHORT).show();
        }
    }

}
