package com.evtator.oncall.helperclasses;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for the app's files: the attachment folders of jobs and forms, unique names,
 * recursive copy and delete, JPEG re-encoding of signatures, and the base64 temp files that
 * attachments travel in. Base64 is the standard alphabet (OnCallLib's), written on one line.
 */
public class MBSFileHelper {

    /**
     * Told about each file as copyDirectoryAndContents copies it.
     */
    public interface ICopyUpdateProgress {
        void copyingFile(String strFilePath);
    }

    /**
     * The outcome of writing a base64 chunk: the temp file it went to, or why it failed.
     */
    public static class fileSaveInfo {
        private final boolean _bSuccess;
        private final String _strFilePath;
        private final String _strFailureReason;

        private fileSaveInfo(boolean bSuccess, String strFilePath, String strFailureReason) {
            _bSuccess = bSuccess;
            _strFilePath = strFilePath;
            _strFailureReason = strFailureReason;
        }

        public boolean isSuccess() { return _bSuccess; }
        public String getFilePath() { return _strFilePath; }
        public String getFailureReason() { return _strFailureReason; }
    }

    /**
     * The folder for a job's attachments, "files/<job row id>". It is not created here.
     */
    public static String getAttachmentDirForJob(long lJobRowID, Context context) {
        return new File(DataModule.getAttachmentBasePath(context), Long.toString(lJobRowID)).getPath();
    }

    /**
     * The folder for the photos and signatures of one form of a job, "files/<job row id>/form_<form
     * id>", so deleting the job's folder removes them too. It is created here, because the camera
     * and the signature writer put files straight into it.
     */
    public static String getFormAttachmentDirForJob(long lJobID, long lFormID, Context context) {
        File dir = new File(getAttachmentDirForJob(lJobID, context), "form_" + lFormID);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The full path in dir of the last part of strFileName, with "_1", "_2"… added before the
     * extension while a file of that name exists, e.g. "photo.jpg", then "photo_1.jpg".
     */
    public static String getUniqueFileName(String strFileName, File dir) {
        String strName = new File(strFileName).getName();
        String strExt = getFileExt(strName);
        String strBase = strName.substring(0, strName.length() - strExt.length());
        File file = new File(dir, strName);
        for (int i = 1; file.exists(); i++)
            file = new File(dir, strBase + "_" + i + strExt);
        return file.getPath();
    }

    public static String getUniqueFileName(File file, File dir) {
        return getUniqueFileName(file.getPath(), dir);
    }

    /**
     * The extension of the last path part with its dot, e.g. ".pdf", or "" when it has none.
     */
    public static String getFileExt(String strFileName) {
        int iDot = strFileName.lastIndexOf('.');
        return (iDot > strFileName.lastIndexOf('/')) ? strFileName.substring(iDot) : "";
    }

    /**
     * The file path a content Uri stands for, where its provider still gives one (the "_data"
     * column); otherwise its display name, which is all that is left of the path. Null when the
     * provider has neither.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String strPath = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int iData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (iData >= 0)
                        strPath = cursor.getString(iData);
                    int iName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (strPath == null && iName >= 0)
                        strPath = cursor.getString(iName);
                }
            } finally {
                cursor.close();
            }
        }
        return strPath;
    }

    /**
     * Deletes dir with everything in it. Returns whether dir is gone afterwards (true when it never
     * existed).
     */
    public static boolean deleteDirAndContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    deleteDirAndContents(file);
                else
                    file.delete();
            }
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Copies the contents of from into to, sub-folders included, creating to as needed. callBack
     * hears the path of each file before it is copied.
     */
    public static void copyDirectoryAndContents(File from, File to, ICopyUpdateProgress callBack) throws IOException {
        File[] files = from.listFiles();
        if (files == null)
            throw new IOException("Cannot read folder [" + from.getPath() + "]");
        if (!to.isDirectory() && !to.mkdirs())
            throw new IOException("Cannot create folder [" + to.getPath() + "]");

        for (File file : files) {
            File dest = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDirectoryAndContents(file, dest, callBack);
            } else {
                if (callBack != null)
                    callBack.copyingFile(file.getPath());
                try (InputStream in = new FileInputStream(file)) {
                    copyStream(in, new FileOutputStream(dest));
                }
            }
        }
    }

    public static byte[] PNGToJPEG(byte[] png) {
        return PNGToJPEG(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    /**
     * JPEG has no transparency, so the image is drawn on white first; otherwise the transparent
     * background of a signature would come out black.
     */
    public static byte[] PNGToJPEG(Bitmap bitmap) {
        Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(opaque);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        opaque.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Writes the base64 text of file to a new temp file and returns its path, which the caller
     * deletes. Returns "" on failure, after logging it, so the caller's read fails and is
     * reported there.
     */
    public static String generateBase64TempFile(File file) {
        File tempFile = null;
        try {
            tempFile = File.createTempFile("B64", ".txt", DataModule.getTempBasePath(GlobalApplication.getContext()));
            try (InputStream in = new FileInputStream(file)) {
                copyStream(in, new Base64OutputStream(new FileOutputStream(tempFile), Base64.NO_WRAP));
            }
            return tempFile.getPath();
        } catch (IOException e) {
            ErrorHandling.LogException(e, "Failed to encode [" + file.getPath() + "]");
            if (tempFile != null)
                tempFile.delete();
            return "";
        }
    }

    /**
     * Adds one received base64 chunk to "temp/<strSubDir>/<strFileName>", starting the file afresh
     * when bFileStart is set. processBase64File turns the finished file into the real one.
     */
    public static fileSaveInfo writeBase64StringToTempFile(String strBase64, String strFileName, boolean bFileStart, String strSubDir) {
        File file = new File(new File(DataModule.getTempBasePath(GlobalApplication.getContext()), strSubDir), strFileName);
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file, !bFileStart);
            try {
                out.write(strBase64.getBytes("US-ASCII"));
            } finally {
                out.close();
            }
            return new fileSaveInfo(true, file.getPath(), "");
        } catch (IOException e) {
            ErrorHandling.LogException(e, "Failed to write [" + file.getPath() + "]");
            return new fileSaveInfo(false, file.getPath(), e.toString());
        }
    }

    /**
     * Decodes a finished temp file from writeBase64StringToTempFile into the same relative place
     * under the attachment folder, e.g. "temp/CALL12-3/Update/a.pdf" becomes
     * "files/CALL12-3/Update/a.pdf", replacing any earlier copy, and deletes the temp file. Returns
     * the new file's full path, or "" when it could not be made.
     */
    public static String processBase64File(String strFilePath) {
        Context context = GlobalApplication.getContext();
        File tempFile = new File(strFilePath);
        try {
            String strTempBase = DataModule.getTempBasePath(context).getPath();
            File file = new File(DataModule.getAttachmentBasePath(context), strFilePath.substring(strTempBase.length()));
            file.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(tempFile)) {
                copyStream(new Base64InputStream(in, Base64.DEFAULT), new FileOutputStream(file));
            }
            tempFile.delete();
            return file.getAbsolutePath();
        } catch (Exception e) {
            ErrorHandling.LogException(e, "Failed to decode [" + strFilePath + "]");
            tempFile.delete();
            return "";
        }
    }

    /**
     * Copies in to out and closes both.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int iRead;
            while ((iRead = in.read(buffer)) != -1)
                out.write(buffer, 0, iRead);
        } finally {
            in.close();
            out.close();
        }
    }
}
