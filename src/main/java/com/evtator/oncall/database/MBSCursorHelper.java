/*
 * Static helpers that read typed values by column name from a cursor's current row. Each getter
 * looks up the column index and reads the value. On any exception it logs and returns a fallback
 * (empty string, 0, false, null or a blank value) instead of throwing. Date and time getters read
 * the column as a long and wrap it in MBSDateTime, and the display and currency methods build text
 * on top of the typed getters.
 */
package com.evtator.oncall.database;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

public class MBSCursorHelper
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Cursor Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean cursorOpen(Cursor cursorToTest)
    {
        // Null counts as not open, so callers can pass a cursor that was never created.
        boolean bRetVal = false;

        if (cursorToTest != null)
            bRetVal = !cursorToTest.isClosed();

        return bRetVal;
    }

    public static boolean hasRecords(Cursor cursorToTest)
    {
        boolean bRetVal = false;

        // The short-circuit makes getCount run only on an open cursor.
        if (cursorOpen(cursorToTest) && (cursorToTest.getCount() > 0))
            bRetVal = true;

        return bRetVal;
    }

    public static String getString(Cursor cursor, String fieldName)
    {
        return getString(cursor, fieldName, "");
    }

    /**
     * Null and empty values both give defaultValue, but an exception gives an empty string rather
     * than defaultValue. getColumnIndex returns -1 for an unknown column, and a read that rejects
     * that index lands in the catch.
     */
    public static String getString(Cursor cursor, String fieldName, String defaultValue)
    {

        String strValue = "";

        try
        {
            int nFieldIndex = cursor.getColumnIndex(fieldName);
            strValue = cursor.getString(nFieldIndex);

            if (strValue == null || strValue.equals(""))
                strValue = defaultValue;
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e, "Failed to getString()");
            strValue = "";
        }

        return strValue;
    }

    /**
     * defaultValue is returned only when the lookup or the read throws.
     */
    public static long getLong(Cursor cursor, String fieldName, long defaultValue)
    {
        long lValue = defaultValue;

        try
        {
            int nFieldIndex = cursor.getColumnIndex(fieldName);
            lValue = cursor.getLong(nFieldIndex);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e, "Failed to getLong()");
        }

        return lValue;
    }

    public static long getLong(Cursor cursor, String fieldName)
    {
        return getLong(cursor, fieldName, 0);
    }

    public static int getInt(Cursor cursor, String fieldName)
    {
        int nValue = 0;

        try
        {
            int nFieldIndex = cursor.getColumnIndex(fieldName);
            nValue = cursor.getInt(nFieldIndex);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e, "Failed to getInt()");
        }

        return nValue;
    }

    public static double getDouble(Cursor cursor, String fieldName)
    {
        double dblValue = 0;

        try
        {
            int nFieldIndex = cursor.getColumnIndex(fieldName);
            dblValue = cursor.getDouble(nFieldIndex);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e, "Failed to getDouble()");
        }

        return dblValue;
    }

    /**
     * Reads the column as text and decodes it as an integer, so decimal, 0x hex and signed forms
     * are accepted, and a value above zero is true. Text that is not a number is true only for Y
     * in either case. Examples: 2 gives true, -1 false, y true, and an empty value false because
     * decode rejects an empty string.
     */
    public static boolean getBoolean(Cursor cursor, String fieldName)
    {
        boolean bRetVal = false;

        try
        {
            String strValue = getString(cursor, fieldName);

            int nValue = 0;

            try
            {
                nValue = Integer.decode(strValue);
            }
            catch (NumberFormatException nfe)
            {
                if (strValue.equalsIgnoreCase("Y"))
                    nValue = 1;
            }

            if (nValue > 0)
                bRetVal = true;

        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e);
        }

        return bRetVal;
    }

    public static String getBooleanString(Cursor cursor, String fieldName)
    {
        boolean bValue = getBoolean(cursor, fieldName);
        return Boolean.toString(bValue);
    }

    /**
     * Writes the 1 or 0 form that getBoolean reads back as true or false.
     */
    public static String toBooleanDBStr(boolean bValue)
    {
        if (bValue)
            return "1";
        else
            return "0";
    }

    /**
     * The column is read as a long and wrapped in MBSDateTime; the catch falls back to a
     * default-constructed MBSDateTime.
     */
    public static MBSDateTime getDate(Cursor cursor, String fieldName)
    {
        MBSDateTime mbsDate = null;

        try
        {
            long lDate = getLong(cursor, fieldName);
            mbsDate = new MBSDateTime(lDate);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e);
            mbsDate = new MBSDateTime();
        }

        return mbsDate;
    }

    /**
     * Uses the blank date mask as the text when no date object is returned.
     */
    public static String getDateAsString(Cursor cursor, String fieldName)
    {
        String strValue = "";

        MBSDateTime mbsDate = getDate(cursor, fieldName);

        if (mbsDate != null)
            strValue = mbsDate.toDisplayDateTime();
        else
            strValue = "  /  /    ";

        return strValue;
    }

    public static MBSDateTime getTime(Cursor cursor, String fieldName)
    {
        MBSDateTime mbsTime = null;

        try
        {
            long lTime = getLong(cursor, fieldName);
            mbsTime = new MBSDateTime(lTime);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e);
            mbsTime = new MBSDateTime();
        }

        return mbsTime;
    }

    public static String getTimeAsString(Cursor cursor, String fieldName)
    {
        String strValue = "";

        MBSDateTime mbsTime = getTime(cursor, fieldName);

        if (mbsTime != null)
            strValue = mbsTime.toDisplayTime();
        else
            strValue = "  :  ";

        return strValue;
    }

    public static MBSDateTime getDateTime(Cursor cursor, String fieldName)
    {
        MBSDateTime mbsDateTime = null;

        try
        {
            long lDateTime = getLong(cursor, fieldName);
            mbsDateTime = new MBSDateTime(lDateTime);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e);
            mbsDateTime = new MBSDateTime();
        }

        return mbsDateTime;
    }

    public static String getDateTimeAsString(Cursor cursor, String fieldName)
    {
        return getDateTimeAsString(cursor, fieldName, "  /  /     -   :  ");
    }

    /**
     * defaultValue is handed to toDisplayDateTime and is also used when there is no date object.
     */
    public static String getDateTimeAsString(Cursor cursor, String fieldName, String defaultValue)
    {
        String strValue = "";
        MBSDateTime mbsDateTime = getDateTime(cursor, fieldName);

        if (mbsDateTime != null)
            strValue = mbsDateTime.toDisplayDateTime(defaultValue);
        else
            strValue = defaultValue;

        return strValue;
    }

    /**
     * An empty MBSDateTime gives an empty string rather than an XML date.
     */
    public static String getDateTimeAsXMLString(Cursor cursor, String fieldName)
    {
        String strValue = "";

        MBSDateTime mbsDateTime = getDateTime(cursor, fieldName);

        if (mbsDateTime != null && !mbsDateTime.isEmpty())
            strValue = mbsDateTime.toXMLDateTime();

        return strValue;
    }

    /**
     * Returns null when the column lookup or read fails, logging the error with its message.
     */
    public static byte[] GetBlob(Cursor cursor, String strColumnName)
    {
        byte[] bytes = null;

        try
        {
            int nColumnIndex = cursor.getColumnIndex(strColumnName);
            bytes = cursor.getBlob(nColumnIndex);
        }
        catch (Exception e)
        {
            ErrorHandling.LogError("Failed to GetBlob() [" + e.getMessage() + "]");
        }

        return bytes;
    }

    public static boolean isNull(Cursor cursor, String fieldName)
    {
        // Starts at true, so a column that cannot be read counts as null.
        boolean bIsNull = true;

        try
        {
            int nFieldIndex = cursor.getColumnIndex(fieldName);
            bIsNull = cursor.isNull(nFieldIndex);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e);
        }

        return bIsNull;
    }

    /**
     * Returns null when there are no bytes or when BitmapFactory cannot decode them.
     */
    public static Bitmap GetBitmap(Cursor cursor, String columnName)
    {
        Bitmap bitmap = null;

        try
        {
            byte[] bytes = GetBlob(cursor, columnName);

            if (bytes != null)
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
            ErrorHandling.LogError("Failed to GetBitmap (" + columnName + ") [" + e.getMessage() + "]");
        }

        return bitmap;
    }

    /**
     * An empty column gives a zero currency; a value that MBSCurrency cannot take makes the catch
     * return null.
     */
    public static MBSCurrency getCurrency(Cursor cursor, String fieldName)
    {
        MBSCurrency mbsValue = null;

        try
        {
            String strValue = getString(cursor, fieldName);

            if (!strValue.equals(""))
                mbsValue = new MBSCurrency(strValue);
            else
                mbsValue = new MBSCurrency(0);
        }
        catch (Exception e)
        {
            ErrorHandling.LogException(e);
            mbsValue = null;
        }

        return mbsValue;
    }

    /**
     * A null currency is shown as zero pounds with the pound sign.
     */
    public static String getCurrencyForDisplay(Cursor cursor, String fieldName)
    {
        String strValue = "";

        MBSCurrency currency = getCurrency(cursor, fieldName);

        if (currency != null)
            strValue = currency.toFormattedString();
        else
            strValue = "\u00a30.00";

        return strValue;
    }

    /**
     * Accepts null or already closed cursors and closes only an open one.
     */
    public static void closeCursor(Cursor cursor)
    {
        if (cursorOpen(cursor))
        {
            cursor.close();
        }
    }

}
