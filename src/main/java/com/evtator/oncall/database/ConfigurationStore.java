/*
 * Reads and writes the Configuration table. getConfiguration maps the first row's columns into a
 * Configuration object through MBSCursorHelper, normalises two fields, and supplies defaults when
 * the table is empty. saveConfiguration writes back only API and StockAwaitingPickupQty, for the
 * row matching the object's _id. Because fields are copied one by one, a new column needs a field,
 * a read line here and, if it must be saved, a change to the UPDATE.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

public class ConfigurationStore
{
	Context _context;
	/**
	 * When the table has no row, the Boolean fields stay null while the int, double and boolean
	 * fields keep their defaults of 0 or false.
	 */
	public static class Configuration
	{
		public int _id;
		public String API;
		public String CUSTOM_BUTTON_CAPTION;
		public String CUSTOM_BUTTON_URL;
		public Boolean TimesheetAlloweditingOfAutocreatedentries;
		public String TimesheetTraveltimeTypeCode;
		public String TimesheetAutoCreateTypeCode;
		public Boolean TimesheetAutocreateOnaccept;
		public Boolean TimesheetAutocreateOnroute;
		public Boolean TimesheetAutocreateOnriskassessment;
		public Boolean TimesheetAutocreateOnsite;
		public Boolean TimesheetAutocreateOncomplete;
		public Boolean TimesheetAutocreateBookonoff;
		public int TimesheetMinDiaryApptMinutes;
		public Boolean TimeSheetSignatureRequired;
		public Boolean RestrictProductsToMyLocation;
		public Boolean NoAccessEnabled;
        public Boolean Allow_CallForwarding;
		public int OnCallTimePrecision;
        public Boolean OnlyAllowOneNewActiveTimeSheet;
        public boolean StockEnabled;
        public boolean PoEnabled;
        public double StockAwaitingPickupQty;
        public int PurchaseOrdersWaitingPickupQty;
    }

	public ConfigurationStore(Context context)
	{
		_context = context;
	}

	public Configuration getConfiguration()
	{
		Configuration cfg = new Configuration();
		Cursor crsConfig = MBSDBHelper.executeSQL("SELECT * FROM Configuration ", new String[]{}, _context);

		// Only the first row is read, even if more exist.
		if (crsConfig.moveToFirst())
		{
			cfg._id = MBSCursorHelper.getInt(crsConfig, "_id");
			cfg.API = MBSCursorHelper.getString(crsConfig, "API");
			cfg.CUSTOM_BUTTON_CAPTION = MBSCursorHelper.getString(crsConfig, "CUSTOM_BUTTON_CAPTION");
			cfg.CUSTOM_BUTTON_URL = MBSCursorHelper.getString(crsConfig, "CUSTOM_BUTTON_URL");
			cfg.TimesheetAlloweditingOfAutocreatedentries = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES");
			cfg.TimesheetTraveltimeTypeCode = MBSCursorHelper.getString(crsConfig, "TIMESHEET_TRAVELTIME_TYPECODE");
			cfg.TimesheetAutoCreateTypeCode = MBSCursorHelper.getString(crsConfig, "TIMESHEET_AUTOCREATEDENTRY_TYPECODE");
			cfg.TimesheetAutocreateOnaccept = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_AUTOCREATE_ONACCEPT");
			cfg.TimesheetAutocreateOnroute = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_AUTOCREATE_ONROUTE");
			cfg.TimesheetAutocreateOnriskassessment = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_AUTOCREATE_ONRISKASSESSMENT");
			cfg.TimesheetAutocreateOnsite = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_AUTOCREATE_ONSITE");
			cfg.TimesheetAutocreateOncomplete = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_AUTOCREATE_ONCOMPLETE");
			cfg.TimesheetAutocreateBookonoff = MBSCursorHelper.getBoolean(crsConfig, "TIMESHEET_AUTOCREATE_BOOKONOFF");
			cfg.TimesheetMinDiaryApptMinutes = MBSCursorHelper.getInt(crsConfig, "TIMESHEET_MIN_DIARY_APPT_MINUTES");
			cfg.TimeSheetSignatureRequired = MBSCursorHelper.getBoolean(crsConfig,"TIMESHEET_TIMESHEETSIGNATUREREQUIRED");
			cfg.RestrictProductsToMyLocation = MBSCursorHelper.getBoolean(crsConfig,"RestrictProductsToMyLocation");
			cfg.NoAccessEnabled = MBSCursorHelper.getBoolean(crsConfig,"NoAccessEnabled");
            cfg.Allow_CallForwarding = MBSCursorHelper.getBoolean(crsConfig,"Allow_CallForwarding");
			cfg.OnCallTimePrecision = MBSCursorHelper.getInt(crsConfig, "OnCallTimePrecision");
            cfg.OnlyAllowOneNewActiveTimeSheet = MBSCursorHelper.getBoolean(crsConfig,"OnlyAllowOneNewActiveTimeSheet");
            cfg.StockEnabled = MBSCursorHelper.getBoolean(crsConfig, "StockEnabled");
            cfg.PoEnabled = MBSCursorHelper.getBoolean(crsConfig, "PoEnabled");
            cfg.StockAwaitingPickupQty = MBSCursorHelper.getDouble(crsConfig, "StockAwaitingPickupQty");
            cfg.PurchaseOrdersWaitingPickupQty = MBSCursorHelper.getInt(crsConfig, "PurchaseOrdersWaitingPickupQty");

			// Precision is limited to 1, 5, 10 or 15, so any other stored value, such as 7 or 0,
			// becomes 1.
			if (cfg.OnCallTimePrecision != 1 && cfg.OnCallTimePrecision != 5 && cfg.OnCallTimePrecision != 10 && cfg.OnCallTimePrecision != 15)
				cfg.OnCallTimePrecision = 1;
			
			// An empty API string falls back to "1".
			if (cfg.API.compareTo("") == 0)
				cfg.API = "1";
		}
		else
		{
			// With no row, _id is 1, so a later saveConfiguration targets row 1; because that is
			// an UPDATE, nothing is written unless the row exists.
			cfg._id = 1;
			cfg.API = "1";
		}
		
		crsConfig.close();
		
		return cfg;
	}

	public void saveConfiguration(Configuration cfg)
	{
		// Values are bound as strings, and the double is rendered with Double.toString, so 2.5
		// becomes "2.5".
		Cursor crsSave = MBSDBHelper.executeSQL("UPDATE Configuration SET API = ?, StockAwaitingPickupQty = ? WHERE _id = ? ",
                new String[]{cfg.API, Double.toString(cfg.StockAwaitingPickupQty), Integer.toString(cfg._id)}, _context);
		MBSCursorHelper.closeCursor(crsSave);
	}
}
