/*
 * Names the Configuration table and its columns, and brings that table's columns forward when the
 * database version rises. Fields holds each column name as a constant, with helpers that prefix a
 * name with the table name. onUpgrade compares the stored oldVersion with a series of thresholds.
 * For each threshold above that version, it builds an MBSDBStructure over the given context and
 * database and adds that step's columns through it. Steps run in ascending order, so an old
 * database passes through every later step in turn.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;
import com.evtator.oncall.database.databasestructure.MBSField;

public class TableConfiguration {

    /**
     * The table name is shared by the qualify helpers and by every add call and error message in
     * onUpgrade.
     */
    public static final String TABLENAME = "Configuration";

    /**
     * Each value is the exact SQL column name, which can differ from the Java constant name:
     * BOOKEDONTIME maps to BookedOnAt and FORCE_BUSINESSTERMS to Force_TAndC.
     */
    public static class Fields {
        public static final String PK = "_id";
        /**
         * ID is an alias of PK, so both resolve to _id.
         */
        public static final String ID = PK;
		public static final String LOCATION_ENABLED = "LocationEnabled";
        /**
         * Some constants, such as NoAccessEnabled, are named exactly as their column rather than
         * in upper case.
         */
        public static final String NoAccessEnabled = "NoAccessEnabled";
		public static final String API = "API";
        public static final String BOOKEDON = "BookedOn";
		public static final String BOOKEDONTIME = "BookedOnAt";
        public static final String COMPANY_NAME = "CompanyName";
        public static final String DBVERSION = "DatabaseVersion";
        public static final String AUTO_PROCESS_TIME = "AutoProcessTime";
        public static final String FORCE_PRODSERIALNO = "Force_ProductSerialNo";
        public static final String FORCE_CUSTSIG = "Force_CustSig";
        public static final String FORCE_ENGINEERSIG = "Force_EngineerSig";
        public static final String FORCE_ENGINEERRATINGS = "Force_EngineerRatings";
        public static final String FORCE_BUSINESSTERMS = "Force_TAndC";
        public static final String MAX_ATTACHMENTSIZE = "MaxAttachmentSize_kb";
        public static final String ALLOW_CALLCHARGE = "Allow_SettingCallChargeable";
        public static final String ENABLE_PRODCHECKLIST = "Enable_ProductChecklist";
        public static final String ENABLE_SYSEQUIPTAB = "Enable_SystemEquipmentTab";
        public static final String ENABLE_LABOURSUBANAL = "Enable_LabourSubAnalysis";
        public static final String ALLOW_CALLFORWARDING = "Allow_CallForwarding";
        public static final String ENABLE_CHECKLISTNABUTTON = "Enable_ChecklistNAButton";
        public static final String ENABLE_SECURITY = "Enable_SecurityFields";
        public static final String BUSINESS_TERMS = "Terms_and_Conditions";
        public static final String ALLOW_FUTURECOMPLETION = "Allow_FutureCompletion";
        public static final String INHOURS_CALLOUT_CHARGE = "InHoursCallOutCharge";
        public static final String INHOURS_CALLOUT_VATCODE = "InHoursCallOutVATCode";
        public static final String OOH_CALLOUT_CHARGE = "OOHCallOutCharge";
        public static final String OOH_CALLOUT_VATCODE = "OOHCallOutVATCode";
		/**
		 * The custom button and timesheet constants use the constant's own name as the column
		 * name.
		 */
		public static final String CUSTOM_BUTTON_CAPTION = "CUSTOM_BUTTON_CAPTION";
		public static final String CUSTOM_BUTTON_URL = "CUSTOM_BUTTON_URL";
		public static final String TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES = "TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES";
		public static final String TIMESHEET_AUTOCREATE_BOOKONOFF = "TIMESHEET_AUTOCREATE_BOOKONOFF";
		public static final String TIMESHEET_AUTOCREATE_ONACCEPT = "TIMESHEET_AUTOCREATE_ONACCEPT";
		public static final String TIMESHEET_AUTOCREATE_ONCOMPLETE = "TIMESHEET_AUTOCREATE_ONCOMPLETE";
		public static final String TIMESHEET_AUTOCREATE_ONRISKASSESSMENT = "TIMESHEET_AUTOCREATE_ONRISKASSESSMENT";
		public static final String TIMESHEET_AUTOCREATE_ONROUTE = "TIMESHEET_AUTOCREATE_ONROUTE";
		public static final String TIMESHEET_AUTOCREATE_ONSITE = "TIMESHEET_AUTOCREATE_ONSITE";
		public static final String TIMESHEET_MIN_DIARY_APPT_MINUTES = "TIMESHEET_MIN_DIARY_APPT_MINUTES";
		public static final String TIMESHEET_TRAVELTIME_TYPECODE = "TIMESHEET_TRAVELTIME_TYPECODE";
		public static final String TIMESHEET_AUTOCREATEDENTRY_TYPECODE = "TIMESHEET_AUTOCREATEDENTRY_TYPECODE";
		public static final String TIMESHEET_TIMESHEETSIGNATUREREQUIRED = "TIMESHEET_TIMESHEETSIGNATUREREQUIRED";
        /**
         * Returns Configuration._id, for SQL that must name the table alongside the column.
         */
        public static String qualifyID() {
            return qualify(ID);
        }
        public static String qualifyLOCATIONENABLED() {
            return qualify(LOCATION_ENABLED);
        }			
		
        /**
         * These columns are added by later onUpgrade steps, from version 18
         * (IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION) up to version 56
         * (OnlyAllowOneNewActiveTimeSheet).
         */
        public static final String RestrictProductsToMyLocation = "RestrictProductsToMyLocation";
        public static final String OnCallTimePrecision = "OnCallTimePrecision";
        public static final String StockEnabled = "StockEnabled";
        public static final String PoEnabled = "PoEnabled";
        public static final String StockAwaitingPickupQty = "StockAwaitingPickupQty";
        public static final String PurchaseOrdersWaitingPickupQty = "PurchaseOrdersWaitingPickupQty";
        public static final String IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION = "IgnoreEmptyFormsOnJobCompletion";
        public static final String OnlyAllowOneNewActiveTimeSheet = "OnlyAllowOneNewActiveTimeSheet";
        /**
         * Joins the table name and identifier with a dot, so qualify(LOCATION_ENABLED) gives
         * Configuration.LocationEnabled. It is private, so callers go through the named qualify
         * helpers.
         */
        private static String qualify(String identifier) {
            return TABLENAME + '.' + identifier;
        }
    }
   

    /**
     * The blocks are independent ifs, not else-ifs, so an upgrade from version 18 runs the 19, 20,
     * 25, 26, 35, 51, 52 and 56 steps one after another. In the steps below 51, the first
     * addColumn that returns false throws and stops every remaining step.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {

        // If addColumn reports false, the upgrade aborts with MBSFailedToUpdateDBException code 11
        // and a message such as Failed to add 'LocationEnabled' to 'Configuration' table.
        if (oldVersion < 14) {
            // Each step builds a fresh MBSDBStructure over the same context and database instead
            // of sharing one worker across steps.
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.LOCATION_ENABLED, MBSField.FieldType.BOOLEAN);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
        // Every checked step uses error code 11, so only the message text identifies which column
        // failed.
        if (oldVersion < 17) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.API, MBSField.FieldType.TEXT);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
        // IgnoreEmptyFormsOnJobCompletion is added as a BOOLEAN at version 18, although its
        // constant sits among the later ones in Fields.
        if (oldVersion < 18) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION, MBSField.FieldType.BOOLEAN);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
		
		// Both custom button columns are added in one step; if the caption column fails, the URL
		// column is never attempted.
		if (oldVersion < 19) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.CUSTOM_BUTTON_CAPTION, MBSField.FieldType.TEXT);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
            f = new MBSField(Fields.CUSTOM_BUTTON_URL, MBSField.FieldType.TEXT);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
        // This step adds the timesheet columns in the order listed. The flags are BOOLEAN, the
        // minimum diary appointment minutes is INTEGER and the two type codes are TEXT; the first
        // failure stops the rest.
        if (oldVersion < 20) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_BOOKONOFF, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_ONACCEPT, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_ONACCEPT, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_ONCOMPLETE, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_ONRISKASSESSMENT, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_ONROUTE, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATE_ONSITE, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_MIN_DIARY_APPT_MINUTES, MBSField.FieldType.INTEGER);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_TRAVELTIME_TYPECODE, MBSField.FieldType.TEXT);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_AUTOCREATEDENTRY_TYPECODE, MBSField.FieldType.TEXT);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}
            f = new MBSField(Fields.TIMESHEET_TIMESHEETSIGNATUREREQUIRED, MBSField.FieldType.BOOLEAN);
			if (!worker.addColumn(TABLENAME,f)) {
				throw new MBSFailedToUpdateDBException(
						11L,
						"Failed to add '"+f.getName()+"' to '"+TABLENAME+"' table");
			}			
        }
        // Steps 25, 26 and 35 each add a single column with the same add-or-throw check.
        if (oldVersion < 25) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.RestrictProductsToMyLocation, MBSField.FieldType.BOOLEAN);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
        if (oldVersion < 26) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.NoAccessEnabled, MBSField.FieldType.BOOLEAN);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
        if (oldVersion < 35) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.OnCallTimePrecision, MBSField.FieldType.INTEGER);
            if (!worker.addColumn(TABLENAME, f)) {
                throw new MBSFailedToUpdateDBException(
                        11L,
                        "Failed to add '" + f.getName() + "' to '" + TABLENAME + "' table");
            }
        }
        // From version 51 on, the steps call addColumnIfMissing without checking its return value,
        // so a false result raises no MBSFailedToUpdateDBException here.
        if (oldVersion < 51) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.StockEnabled, MBSField.FieldType.BOOLEAN);
            worker.addColumnIfMissing(TABLENAME, f);
            f = new MBSField(Fields.PoEnabled, MBSField.FieldType.BOOLEAN);
            worker.addColumnIfMissing(TABLENAME, f);
            // StockAwaitingPickupQty is FLOAT, while PurchaseOrdersWaitingPickupQty at version 52
            // is INTEGER.
            f = new MBSField(Fields.StockAwaitingPickupQty, MBSField.FieldType.FLOAT);
            worker.addColumnIfMissing(TABLENAME, f);
        }
        // A database at exactly version 51 skips the block above and gets only this column and the
        // version 56 one.
        if (oldVersion < 52) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.PurchaseOrdersWaitingPickupQty, MBSField.FieldType.INTEGER);
            worker.addColumnIfMissing(TABLENAME, f);
        }
        // Version 56 is the highest threshold here, so a database already at 56 or above gets no
        // change from this method.
        if (oldVersion < 56) {
            MBSDBStructure worker = new MBSDBStructure(context, db);
            MBSField f = null;
            f = new MBSField(Fields.OnlyAllowOneNewActiveTimeSheet, MBSField.FieldType.BOOLEAN);
            worker.addColumnIfMissing(TABLENAME, f);
        }
    }





    public static class Indexes {
	}		
}
