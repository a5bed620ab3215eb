/*
 * A BigDecimal used for money, with every constructor passing straight to BigDecimal. It formats
 * values with the UK currency's symbol and default number of decimals, rounding half down. It also
 * gives the plain toString form for database storage.
 */
package com.evtator.mbsobjects;

import android.database.Cursor;

import com.evtator.oncall.database.MBSCursorHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

public class MBSCurrency extends BigDecimal {
	private static final long serialVersionUID = 1L;
	private static final RoundingMode ROUNDING_METHOD = RoundingMode.HALF_DOWN;

	/**
	 * SYMBOL and DECIMALS read this Currency during static initialisation, so it must be declared
	 * before them.
	 */
	private static Currency locale = Currency.getInstance(Locale.UK);
	private static String SYMBOL = locale.getSymbol();
	private static int DECIMALS = locale.getDefaultFractionDigits();
	
	public MBSCurrency(Cursor cursor, String field) {
		// Reads the column as a string through MBSCursorHelper, with "0" as its third argument;
		// text that is not a valid number makes BigDecimal throw NumberFormatException.
		super(MBSCursorHelper.getString(cursor, field, "0"));
	}

	public MBSCurrency(char[] in) {
		super(in);
	}

	public MBSCurrency(String val) {
		super(val);
	}

	public MBSCurrency(double val) {
		// BigDecimal(double) keeps the exact binary value, so 0.1 holds many digits until setScale
		// rounds it for display.
		super(val);
	}

	public MBSCurrency(BigInteger val) {
		super(val);
	}

	public MBSCurrency(int val) {
		super(val);
	}

	public MBSCurrency(long val) {
		super(val);
	}

	public MBSCurrency(char[] in, MathContext mc) {
		super(in, mc);
	}

	public MBSCurrency(String val, MathContext mc) {
		super(val, mc);
	}

	public MBSCurrency(double val, MathContext mc) {
		super(val, mc);
	}

	public MBSCurrency(BigInteger unscaledVal, MathContext mc) {
		super(unscaledVal, mc);
	}

	public MBSCurrency(BigInteger unscaledVal, int scale) {
		super(unscaledVal, scale);
	}

	public MBSCurrency(int val, MathContext mc) {
		super(val, mc);
	}

	public MBSCurrency(long val, MathContext mc) {
		super(val, mc);
	}

	public MBSCurrency(char[] in, int offset, int len) {
		super(in, offset, len);
	}

	public MBSCurrency(BigInteger unscaledVal, int scale, MathContext mc) {
		super(unscaledVal, scale, mc);
	}

	public MBSCurrency(char[] in, int offset, int len, MathContext mc) {
		super(in, offset, len, mc);
	}
	
	public String toFormattedString() {
		return toFormattedString(this);
	}
	public static String toFormattedString(BigDecimal value) {
		if(value == null) value = new BigDecimal(0);
		// Rounds to DECIMALS places with HALF_DOWN. With two decimals, 12.345 gives 12.34 and
		// 12.346 gives 12.35; a null value prints the symbol followed by zero at that scale.
		return SYMBOL + value.setScale(DECIMALS, ROUNDING_METHOD); 
	}

	public String toDBStorageVal() {
		return getDBStorageVal(this);
	}
	
	public static String getDBStorageVal(BigDecimal value) {
		return value.toString();
	}
}
