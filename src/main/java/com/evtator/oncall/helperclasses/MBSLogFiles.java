package com.evtator.oncall.helperclasses;

import android.content.Context;
import android.text.format.DateFormat;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends timestamped lines to the app's own log files, one file per LogFiles constant (e.g.
 * "logs/DB_LOG.txt") under DataModule.getLogBasePath. Writing never throws: a failure, or having
 * no external storage, only goes to logcat.
 */
public class MBSLogFiles {

    public enum LogFiles {
        DB_LOG
    }

    public static void writeToLogFile(Context context, LogFiles logFile, String strMessage) {
        try {
            File dir = DataModule.getLogBasePath(context);
            // Without external storage there is no folder, and the line only goes to logcat.
            if (dir == null) {
                ErrorHandling.LogError("No log folder for [" + logFile + "]: " + strMessage);
                return;
            }

            FileWriter writer = new FileWriter(new File(dir, logFile.name() + ".txt"), true);
            try {
                writer.write(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + " " + strMessage + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            ErrorHandling.LogException(e, "Failed to write to log file [" + logFile + "]");
        }
    }
}
