/*
 * Wraps a mutable GregorianCalendar in the default time zone and converts it to and from
 * epoch-millisecond storage values, RFC 3339 strings read through Android's Time parser, and
 * d/M/yyyy style display text. A reserved timestamp, together with 0 and -1, marks an empty value,
 * and the display formatters check isEmpty first so they can print a blank placeholder. Static
 * factories read the clock, and getNowRounded snaps the minutes to an interval that
 * setTimeInterval stores in a static field shared by all callers.
 */
package com.evtator.mbsobjects;

import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Conversions of dates and times to/from database values (millisecond timestamps),
 * XML date strings and display strings.
 */

public class MBSDateTime 
{	
	/**
	 * The single mutable state of each instance. Setters change it in place, while addMinutes and
	 * addMillies work on a copy.
	 */
	private Calendar m_cal;
	/**
	 * These patterns are passed to android.text.format.DateFormat, where d and M print without
	 * leading zeros, so 5 March 2021 14:07 becomes 5/3/2021 14:07.
	 */
	public static String TIME_DATETIME_FORMAT = "d/M/yyyy HH:mm";
	public static String TIME_DATE_FORMAT = "d/M/yyyy";
	public static String TIME_TIME_FORMAT = "HH:mm";

    /**
     * Sentinel for "no value". isEmptyVal also treats 0 and -1 as empty, so a calendar set to any
     * of the three reports isEmpty.
     */
    public static final long mEmptyVal = -3600000L;
	
	
	/**
	 * Starts out empty, so display methods return their placeholder text until a date is set.
	 */
	public MBSDateTime() 
	{
        m_cal = new GregorianCalendar();
        m_cal.setTimeInMillis(mEmptyVal);
	}
	
	public MBSDateTime(long timeStamp)
	{
        m_cal = new GregorianCalendar();
        m_cal.setTimeInMillis(timeStamp);
	}
	
	/**
	 * The month is zero-based, as in Calendar, so 0 is January. Seconds and milliseconds are left
	 * at zero.
	 */
	public MBSDateTime(int year, int monthjan0, int day, int hour, int min)
	{
        m_cal = new GregorianCalendar(year, monthjan0, day, hour, min);
	}

	
	/**
	 * Seconds and milliseconds are cleared first so that rounded times compare equal by
	 * millisecond value. A boundary of 0 or less skips the rounding.
	 */
	private void setToNow(int nMinsBoundary)
	{
        long now = System.currentTimeMillis();
        m_cal.setTimeInMillis(now);
        m_cal.set(Calendar.SECOND, 0);
        m_cal.set(Calendar.MILLISECOND, 0);

        // Round the minutes to the nearest multiple of the boundary
        if (nMinsBoundary > 0)
        {
        	int nMins = m_cal.get(Calendar.MINUTE);
        	// For example, 52 minutes with a boundary of 15 gives 3.47, which rounds to 3 and
        	// yields 45. 53 minutes gives 3.53, which rounds to 4 and yields 60; the lenient
        	// calendar carries that into the next hour.
        	int nAdjust = Math.round((float) nMins / nMinsBoundary) * nMinsBoundary;
            m_cal.set(Calendar.MINUTE, nAdjust);
        }
	}
	
	
	public static MBSDateTime getNowRounded()
	{
		MBSDateTime dt = new MBSDateTime(System.currentTimeMillis());
		// mTimeInterval is 0 until setTimeInterval is called, and in that case this returns the
		// same as getNow.
		dt.setToNow(mTimeInterval);
		return dt;
	}
	
	public static MBSDateTime getNow()
	{
		MBSDateTime dt = new MBSDateTime(System.currentTimeMillis());
		dt.setToNow(0);
		return dt;
	}

	
	/**
	 * Minute boundary used by getNowRounded, shared across all instances and threads.
	 */
	private static int mTimeInterval = 0;
	
	public static MBSDateTime getNowNoFilter() // For things that need 1 minute granularity.
	{
		return new MBSDateTime(System.currentTimeMillis());
	}
	
	public static void setTimeInterval(int nTimeInterval)
	{
		mTimeInterval = nTimeInterval;
	}
	
	
	
	public int year()	
	{
		return m_cal.get(Calendar.YEAR);
	}
	public int month() 
	{
		return m_cal.get(Calendar.MONTH);
	}
	public int monthDay()
	{
		return m_cal.get(Calendar.DAY_OF_MONTH);
	}
	public int hour() 
	{
		return m_cal.get(Calendar.HOUR_OF_DAY);
	}
	public int minute() 
	{
		return m_cal.get(Calendar.MINUTE);
	}
	public int second() 
	{
		return m_cal.get(Calendar.SECOND);
	}
	
	public boolean after(MBSDateTime otherTime)
	{	
		return m_cal.after(otherTime.m_cal);
	}
	
	/**
	 * Calendar.after is strict, so equality is checked separately on the raw millisecond values.
	 */
	public boolean afterOrEqual(MBSDateTime otherTime)
	{
		if (m_cal.after(otherTime.m_cal))
			return true;
		
		return ( this.toDBStorageVal() == otherTime.toDBStorageVal() );
	}
	

	
	public boolean before(MBSDateTime otherTime)
	{
		return m_cal.before(otherTime.m_cal);
	}
	
	public boolean beforeOrEqual(MBSDateTime otherTime)
	{
		if (m_cal.before(otherTime.m_cal))
			return true;
		
		return ( this.toDBStorageVal() == otherTime.toDBStorageVal() );
	}
	
	
	/**
	 * The result is positive when this time is later. Integer division truncates toward zero, so a
	 * 90 s difference gives 1 and -90 s gives -1.
	 */
	public int minsDiff(MBSDateTime otherTime)
	{
		long nDiff = toDBStorageVal() - otherTime.toDBStorageVal();
		int nMins = (int)(nDiff/1000/60);
		return nMins;
	}
	
	
	@Override
	public String toString()
	{
		String sVal = "MBSDateTime [" + toDisplayDateTime() + "]";		
		return sVal;
	}
	
	
	public boolean isEmpty()
	{
		return isEmptyVal(m_cal.getTimeInMillis());		
	}

	
	
	/**
	 * Only year, month (zero-based) and day change. The time of day stays as it was.
	 */
	public void setDate(int nYear, int nMonth0, int nDay)
	{
		m_cal.set(nYear, nMonth0, nDay);
	}
	
	public void setTimeStamp(long nTimeStamp)
	{
		m_cal.setTimeInMillis(nTimeStamp);
	}
	

	
	public void setDate(MBSDateTime otherTime)
	{
		setDate(otherTime.m_cal.get(Calendar.YEAR),
				otherTime.m_cal.get(Calendar.MONTH),
				otherTime.m_cal.get(Calendar.DAY_OF_MONTH) );
	}
	
	public void setTime(int nHour, int nMin)
	{
		setTime(nHour, nMin, 0);		
	}
	
	/**
	 * Keeps the current date. This set call does not touch MILLISECOND, so any leftover
	 * milliseconds remain.
	 */
	public void setTime(int nHour, int nMin, int nSec)
	{	
		m_cal.set(m_cal.get(Calendar.YEAR),
				  m_cal.get(Calendar.MONTH),
				  m_cal.get(Calendar.DAY_OF_MONTH),
				  nHour, nMin, nSec);
	}
	
	/**
	 * Epoch milliseconds, which fromDBVal turns back into an instance.
	 */
	public long toDBStorageVal()
	{
        return m_cal.getTimeInMillis();
	}
	
	public static boolean isEmptyVal(long timeStamp)
	{
		return (timeStamp == mEmptyVal || timeStamp == 0 || timeStamp == -1 );
	}
	
	
	// Formats a duration in milliseconds as days, hours and minutes, e.g. "1d 2h 5m".
	public static String toMonthDayMinute(long nTimeStamp)
	{
        final String space = " ";

		// Example: 93,900,000 ms is 1565 min, which is 26 h, so the result is 1 d, 2 h and 5 m.
		// Leftover seconds are dropped.
		long nSecs = nTimeStamp / 1000;
		long nMins = nSecs / 60;
		long nHours = nMins / 60;
		long nDays = nHours / 24;
		nHours = nHours % 24;
		nMins = nMins % 60;
		String sVal = "";
				
		if (nDays > 0)
			sVal += Long.toString(nDays) + "d" + space;
		
		if (nHours > 0)
			sVal += Long.toString(nHours) + "h" + space;
		
		if (nMins > 0)
			sVal += Long.toString(nMins) + "m";

		// A duration under one minute, or a negative one, fails every > 0 test and ends here as
		// 0m. A whole number of hours keeps its trailing space, as in "2h ".
		if (sVal.length() == 0)
			sVal = "0m";
		
		return sVal;
	}
	
	
	// Uses TIME_DATETIME_FORMAT
	public String toDisplayDateTime()
	{
		return toDisplayDateTime("  /  /     -   :  ");
	}
	
	/**
	 * The caller's placeholder is returned unchanged whenever the value is empty.
	 */
	public String toDisplayDateTime(String sEmptyText)
	{
		String sVal; 
		
		if (!isEmpty())
			sVal = DateFormat.format(TIME_DATETIME_FORMAT, m_cal).toString();
		else 
			sVal = sEmptyText;

		return sVal;
	}
	

	public String getWeekDayString()
	{
		String sVal;
		
		if (!isEmpty())
			sVal = DateFormat.format("EEEEEE", m_cal).toString();
		else
			sVal = "";
		
		return sVal;
	}
	
	// Uses TIME_DATE_FORMAT
	public String toDisplayDate()
	{
		return (!isEmpty()) ? DateFormat.format(TIME_DATE_FORMAT, m_cal).toString() : "  /  /    ";
	}
	
	/**
	 * Uses dashes instead of slashes. An empty value gives a single space.
	 */
	public String toDownloadDBDate()
	{
		return (!isEmpty()) ? DateFormat.format("d-M-yyyy", m_cal).toString() : " ";
	}

	// Uses TIME_TIME_FORMAT 
	public String toDisplayTime()
	{
		return (!isEmpty()) ? DateFormat.format(TIME_TIME_FORMAT, m_cal).toString()  : "  :  ";
	}
	
	/**
	 * Mutates this instance, unlike addMinutes, which returns a new one.
	 */
	public void subtractDays(int nDays)
	{
        m_cal.add(Calendar.DAY_OF_MONTH, -nDays);
	}

	
	/**
	 * Copies through the storage value, so the receiver is left unchanged.
	 */
	public MBSDateTime addMinutes(int nMins)
	{		
		MBSDateTime dt = fromDBVal(toDBStorageVal());
		dt.m_cal.add(Calendar.MINUTE, nMins);
		return dt;
	}
	
	public MBSDateTime addMillies(int nMillies)
	{		
		MBSDateTime dt = fromDBVal(toDBStorageVal());
		dt.m_cal.add(Calendar.MILLISECOND, nMillies);
		return dt;
	}
	
	
	///////////////// Static functions for translating, or null for unparseable /////////////////////////
	//
	//
	
	public static MBSDateTime fromDBVal(long nTimeStamp)
	{
		MBSDateTime fdt = new MBSDateTime(nTimeStamp);
		return fdt;
	}
		
	
	/**
	 * Returns null for null or empty input, and for any exception from Time.parse3339, which is
	 * swallowed. toMillis(false) does not ignore the DST flag set by the parse.
	 */
	private static MBSDateTime fromXML(String sDateVal)
	{
		MBSDateTime fdt = null;
		
		if (sDateVal != null && !sDateVal.equals(""))
		{
			try {
				Time t = new Time();
				
				t.parse3339(sDateVal);
				
				long nTS = t.toMillis(false);
				
				fdt = new MBSDateTime(nTS);
				
			} catch (Exception e)		{

			}
		}
		
		return fdt;
	}
	
	
	/**
	 * Returns false and leaves the value unchanged on an empty or unparseable string. sDateVal
	 * must not be null, because equals is called on it directly.
	 */
	public boolean setFromXMLDateTime(String sDateVal)
	{
		boolean bVal = true;
		
		if (sDateVal.equals(""))
			bVal = false;
		else
		{
			MBSDateTime now = fromXML(sDateVal);

			if (now == null)
				bVal = false;
			else
				m_cal.setTimeInMillis(now.toDBStorageVal());
		}
		
		return bVal;
	}

	
	
	/**
	 * Only the date part of the parsed value is copied; the current time of day is kept.
	 */
	public boolean setDateFromXMLDate(String sDateVal)
	{
		boolean bVal = false;
		
		MBSDateTime now = fromXML(sDateVal);

		if (now != null)
		{
			setDate(now.year(), now.month(), now.monthDay());
			bVal = true;
		}
		
		return bVal;
	}
	
	
	/**
	 * Null or empty input returns true and changes nothing.
	 */
	public boolean setTimeFromXMLTime(String sTimeVal)
	{
		boolean bVal = true;

		if (sTimeVal != null && !sTimeVal.equals(""))
		{
			// The time is prefixed with a fixed date to form a full RFC 3339 string. The whole
			// timestamp is then replaced, so the stored date becomes that fixed date.
			MBSDateTime dtTime = fromXML("1971-01-01T" + sTimeVal);

			if (dtTime == null)
				bVal = false;
			else
				m_cal.setTimeInMillis(dtTime.toDBStorageVal());
		}
		
		return bVal;
	}

	
	public String toXMLDateTime()
	{
		SimpleDateFormat df;

		// The XXX offset pattern (e.g. +01:00) is used only from Android N. Older versions use Z,
		// which writes the offset without a colon (+0100).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		else
			df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		String sVal = df.format(m_cal.getTime());

		return sVal;
	}
}
