/*
 * Brings an existing SQLite database from an older schema version up to a newer one, one numbered
 * step at a time. doNecessaryDBSchemaUpGrade runs each fixed step from 2 to 9 whose number lies
 * above oldVersion and at or below newVersion, in ascending order. It then hands later changes to
 * the per-table onUpgrade methods. Steps 2 to 9 work through the MBSDBStructure built in the
 * constructor around the database given there, while the table hooks receive the database passed
 * to the upgrade call. A failing step throws MBSFailedToUpdateDBException, which stops all later
 * steps and is logged, reported to the optional listener and turned into an SQLiteException.
 */
package com.evtator.oncall.database.databasestructure;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.evtator.oncall.R;
import com.evtator.oncall.database.tables.JobFormsTable;
import com.evtator.oncall.database.tables.StockLocationTable;
import com.evtator.oncall.database.tables.TableCallType;
import com.evtator.oncall.database.tables.TableConfiguration;
import com.evtator.oncall.database.tables.TableEngineerStock;
import com.evtator.oncall.database.tables.TableJobUpdateAttachments;
import com.evtator.oncall.database.tables.TableJobs;
import com.evtator.oncall.database.tables.TableLocations;
import com.evtator.oncall.database.tables.TableOnCallFormFieldOptions;
import com.evtator.oncall.database.tables.TableOnCallFormFields;
import com.evtator.oncall.database.tables.TableOnCallFormSections;
import com.evtator.oncall.database.tables.TableOnCallForms;
import com.evtator.oncall.database.tables.TableTimeSheet;
import com.evtator.oncall.database.tables.TableTimeSheetEntry;
import com.evtator.oncall.database.tables.TimeSheetEntryTypes;
import com.evtator.oncall.database.tables.WorkflowTable;
import com.evtator.oncall.logging.ErrorHandling;

public class MBSDatabaseUpgrade {

    /**
     * Callback that receives the readable failure message when an upgrade step fails; the
     * constructor accepts null, in which case no message is delivered.
     */
    public static interface IUpgradeError {
        public void setUpgradeError(String strError);
    }

    /**
     * Schema version number for the latest layout; the step guards below test only the oldVersion
     * and newVersion arguments.
     */
    public static final int _iCurrentDBVersion = 59;

    // ////////////////////////////////////////////////////////////////////////////////////////////
    private final Context _context;
    private final MBSDBStructure _dbStructure;
    private final IUpgradeError _upgradeError;

    // ////////////////////////////////////////////////////////////////////////////////////////////
    public MBSDatabaseUpgrade(final Context context, final SQLiteDatabase db, final IUpgradeError upgradeError)
    {
        _context = context;
        // The structure wrapper is bound to the database given here, so steps 2 to 9 act on this
        // database, not on the one later passed to doNecessaryDBSchemaUpGrade.
        _dbStructure = new MBSDBStructure(_context, db);
        _upgradeError = upgradeError;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    public boolean doNecessaryDBSchemaUpGrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLiteException {

        // Each guard takes a half-open range: oldVersion 5 and newVersion 59 run steps 6, 7, 8 and
        // 9 and skip 2 to 5 as already applied. Unlike those steps, upgradeTables runs whenever
        // newVersion is at least 10, even when oldVersion equals newVersion, so each table's
        // onUpgrade gets both versions and decides which of its own changes apply.
        try
        {
            // DB Upgrade To Version 2
            if (oldVersion < 2 && newVersion >= 2)
                upgradeToDB2Schema();

            // DB Upgrade to Version 3
            if (oldVersion < 3 && newVersion >= 3)
                upgradeToDB3Schema();

            // DB Upgrade to Version 4
            if (oldVersion < 4 && newVersion >= 4)
                upgradeToDB4Schema();

            // DB Upgrade to Version 5
            if (oldVersion < 5 && newVersion >= 5)
                upgradeToDB5Schema();

            // DB Upgrade to Version 6
            if (oldVersion < 6 && newVersion >= 6)
                upgradeToDB6Schema();

            // DB Upgrade to Version 7
            if (oldVersion < 7 && newVersion >= 7)
                upgradeToDB7Schema();

            if (oldVersion < 8 && newVersion >= 8)
                upgradeToDB8Schema();

            if (oldVersion < 9 && newVersion >= 9)
                upgradeToDB9Schema();

            // From version 10 on, each table handles its own upgrade
            if (newVersion >= 10)
                upgradeTables(db, oldVersion, newVersion);
        }
        catch (MBSFailedToUpdateDBException e)
        {
            // Only MBSFailedToUpdateDBException is caught here; any other exception from a step or
            // table hook leaves the method unchanged.
            ErrorHandling.LogException(e);

            if (_upgradeError != null)
            {
                // The listener gets the detailed message, such as "Failed to update database to
                // version 4" followed by the bracketed reason, while the thrown SQLiteException
                // carries only a generic text.
                _upgradeError.setUpgradeError(e.getMessage());
            }
            // Rethrowing as SQLiteException fits the declared throws clause, so the caller sees
            // the whole upgrade as failed.
            throw new SQLiteException("Failed to upgrade");
        }

        // Reaching here means every applicable step succeeded; a failure never yields false, it
        // always throws.
        return true;
    }

    /**
     * To version 2
     */
    private void upgradeToDB2Schema() throws MBSFailedToUpdateDBException {
        // Version 2 adds a table of JSON text per job, with a unique ascending index on JobID so
        // there is at most one row per job.
        MBSNewTable tblJobUpdate = new MBSNewTable("JobUpdates");
        tblJobUpdate.addTableField("JobID", MBSField.FieldType.INTEGER);
        tblJobUpdate.addTableField("JSON", MBSField.FieldType.TEXT);

        MBSIndexDefinition index = tblJobUpdate.addIndex(true);
        index.putField("JobID", MBSIndexDefinition.IndexOrder.ASCENDING);

        // createTable returns false if either the table or its index could not be created; both
        // cases are reported as this table failing.
        if (tblJobUpdate.createTable(_dbStructure) == false)
            throw new MBSFailedToUpdateDBException(2, "Failed to create new table 'JobUpdates'");
    }

    /**
     * To version 3
     */
    private void upgradeToDB3Schema() throws MBSFailedToUpdateDBException {
        MBSField colAutoProcessTime = new MBSField("AutoProcessTime", MBSField.FieldType.INTEGER);
        // setDefaultValue(300) makes the column definition "INTEGER DEFAULT '300'", so existing
        // rows hold 300 before the stored preference is copied in.
        colAutoProcessTime.setDefaultValue(300);
        if (_dbStructure.addColumn("Configuration", colAutoProcessTime) == false)
            throw new MBSFailedToUpdateDBException(3, "Failed to add 'AutoProcessTime' to 'Configuration' table.");

        // Now transfer preference to newly created field
        String strKey = _context.getResources().getString(R.string.Options_AutoProcessTime);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // The preference is read as a string with "300" as fallback, matching the column default
        // when the option was never set.
        String strValue = prefs.getString(strKey, "300");

        // set in db
        ContentValues cv = new ContentValues();
        cv.put("AutoProcessTime", strValue);
        // A null where clause updates every Configuration row. This must follow addColumn because
        // the column does not exist before it, and the returned row count is not checked.
        _dbStructure.getDB().update("Configuration", cv, null, null);

        // clear from prefs
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The key is removed only after the copy, so from here on the value lives in the database;
        // apply writes the removal asynchronously.
        prefsEditor.remove(strKey);
        prefsEditor.apply();
    }

    /**
     * To version 4
     */
    private void upgradeToDB4Schema() throws MBSFailedToUpdateDBException {
        // A length of 50 makes this column "VARCHAR(50)".
        MBSField colCompanyName = new MBSField("CompanyName", MBSField.FieldType.VARCHAR, 50);
        if (_dbStructure.addColumn("Configuration", colCompanyName) == false)
            throw new MBSFailedToUpdateDBException(4, "Failed to add 'CompanyName' to 'Configuration' table.");
    }

    /**
     * To version 5
     */
    private void upgradeToDB5Schema() throws MBSFailedToUpdateDBException {
        MBSField colInHoursCallOutCharge = new MBSField("InHoursCallOutCharge", MBSField.FieldType.FLOAT);
        if (_dbStructure.addColumn("Configuration", colInHoursCallOutCharge) == false)
            throw new MBSFailedToUpdateDBException(5, "Failed to add '" + colInHoursCallOutCharge.getName() + "' to 'Configuration' table.");

        MBSField colOOHCallOutCharge = new MBSField("OOHCallOutCharge", MBSField.FieldType.FLOAT);
        if (_dbStructure.addColumn("Configuration", colOOHCallOutCharge) == false)
            throw new MBSFailedToUpdateDBException(5, "Failed to add '" + colOOHCallOutCharge.getName() + "' to 'Configuration' table.");
    }

    /**
     * To version 6
     */
    private void upgradeToDB6Schema() throws MBSFailedToUpdateDBException {
        // No length is given, so the column is declared as plain VARCHAR.
        MBSField colUID = new MBSField("UID", MBSField.FieldType.VARCHAR);
        if (_dbStructure.addColumn("jobs", colUID) == false)
            throw new MBSFailedToUpdateDBException(6, "Failed to add '" + colUID.getName() + "' to 'jobs' table.");
    }

    /**
     * To version 7
     */
    private void upgradeToDB7Schema() throws MBSFailedToUpdateDBException {
        // The three sub-steps run in this order and all report version 7; a failure in one leaves
        // later ones unrun while earlier column or table changes remain.
        upgradeToDB7Schema_modProductsTable();
        upgradeToDB7Schema_createVATRatesTable();
        upgradeToDB7Schema_modConfigTable();
    }

    private void upgradeToDB7Schema_modConfigTable() throws MBSFailedToUpdateDBException {
        MBSField colInHoursCallOutVATCode = new MBSField("InHoursCallOutVATCode", MBSField.FieldType.INTEGER);
        if (_dbStructure.addColumn("Configuration", colInHoursCallOutVATCode) == false)
            throw new MBSFailedToUpdateDBException(7, "Failed to add '" + colInHoursCallOutVATCode.getName() + "' to 'Configuration' table.");

        MBSField colOOHCallOutVATCode = new MBSField("OOHCallOutVATCode", MBSField.FieldType.INTEGER);
        if (_dbStructure.addColumn("Configuration", colOOHCallOutVATCode) == false)
            throw new MBSFailedToUpdateDBException(7, "Failed to add '" + colOOHCallOutVATCode.getName() + "' to 'Configuration' table.");
    }

    private void upgradeToDB7Schema_createVATRatesTable() throws MBSFailedToUpdateDBException {
        // Same pattern as version 2: the unique index on Code allows at most one rate per code,
        // and the table also gets the _id key that MBSTableDefinition always adds.
        MBSNewTable tblVATRates = new MBSNewTable("vatrates");
        tblVATRates.addTableField("Code", MBSField.FieldType.INTEGER);
        tblVATRates.addTableField("Rate", MBSField.FieldType.FLOAT);
        tblVATRates.addTableField("LastEditDateTime", MBSField.FieldType.TIMESTAMP);

        MBSIndexDefinition index = tblVATRates.addIndex(true);
        index.putField("Code", MBSIndexDefinition.IndexOrder.ASCENDING);

        if (tblVATRates.createTable(_dbStructure) == false)
            throw new MBSFailedToUpdateDBException(7, "Failed to create new table 'vatrates'");
    }

    private void upgradeToDB7Schema_modProductsTable() throws MBSFailedToUpdateDBException {
        MBSField colMaintPrice = new MBSField("MaintenancePrice", MBSField.FieldType.FLOAT);
        if (_dbStructure.addColumn("Products", colMaintPrice) == false)
            throw new MBSFailedToUpdateDBException(7, "Failed to add '" + colMaintPrice.getName() + "' to 'Products' table.");

        MBSField colVATRateCode = new MBSField("VATRateCode", MBSField.FieldType.INTEGER);
        if (_dbStructure.addColumn("Products", colVATRateCode) == false)
            throw new MBSFailedToUpdateDBException(7, "Failed to add '" + colVATRateCode.getName() + "' to 'Products' table.");
    }

    /**
     * To version 8
     */
    private void upgradeToDB8Schema() throws MBSFailedToUpdateDBException {
        // A length of 12 makes this column "VARCHAR(12)".
        MBSField colIncorrectMASID = new MBSField("IncorrectMASID", MBSField.FieldType.VARCHAR, 12);
        if (_dbStructure.addColumn("jobs", colIncorrectMASID) == false)
            throw new MBSFailedToUpdateDBException(8, "Failed to add '" + colIncorrectMASID.getName() + "' to 'jobs' table");
    }

    /**
     * To version 9
     */
    private void upgradeToDB9Schema() throws MBSFailedToUpdateDBException {
        MBSField colMaintSeqNo = new MBSField("MaintSeqNo", MBSField.FieldType.INTEGER);
        if (_dbStructure.addColumn("SystemEquipment", colMaintSeqNo) == false)
            throw new MBSFailedToUpdateDBException(9, "Failed to add '" + colMaintSeqNo.getName() + "' to 'SystemEquipment' table");
    }

    /**
     * Calls each table's onUpgrade.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) throws MBSFailedToUpdateDBException {
        // The hooks run in this fixed order, each receiving the raw old and new versions; an
        // exception from any hook stops the ones after it.
        TableOnCallForms.onUpgrade(db, oldVersion, newVersion);
        TableOnCallFormSections.onUpgrade(db, oldVersion, newVersion);
        TableOnCallFormFields.onUpgrade(db, oldVersion, newVersion, _context);
        TableOnCallFormFieldOptions.onUpgrade(db, oldVersion, newVersion, _context);
        TableJobUpdateAttachments.onUpgrade(db, oldVersion, newVersion, _context);
        TableLocations.onUpgrade(db, oldVersion, newVersion, _context);
        TableConfiguration.onUpgrade(db, oldVersion, newVersion, _context);
        TableJobs.onUpgrade(db, oldVersion, newVersion, _context);
        TimeSheetEntryTypes.onUpgrade(db, oldVersion, newVersion, _context);
        TableTimeSheet.onUpgrade(db, oldVersion, newVersion, _context);
        TableTimeSheetEntry.onUpgrade(db, oldVersion, newVersion, _context);
        TableEngineerStock.onUpgrade(db, oldVersion, newVersion, _context);
        TableCallType.onUpgrade(db, oldVersion, newVersion, _context);
        StockLocationTable.onUpgrade(db, oldVersion, newVersion, _context);
        JobFormsTable.onUpgrade(db, oldVersion, newVersion, _context);
        WorkflowTable.onUpgrade(db, oldVersion, newVersion, _context);
    }


}
