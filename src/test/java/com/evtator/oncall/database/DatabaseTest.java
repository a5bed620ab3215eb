/*
 * Checks the database layer directly against the application context. DBOpenHelper creates version
 * 59 from the packaged asset and upgrades a trimmed version 50 file, and JobDeletionsUnit removes
 * a job with its child rows and files. Rows are added through the content providers by two helpers
 * and read back through the stores, JobDBItem and MBSDBHelper. The location test also checks that
 * generating the location array empties the Locations table.
 */
package com.evtator.oncall.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evtator.mbsjson.generation.LocationGeneration;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.contentProviders.JobattachmentsContentProvider;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.database.contentProviders.LocationsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormsContentProvider;
import com.evtator.oncall.database.cursoritems.LocationCursorItem;
import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.helperclasses.MBSFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The application context that every provider, store and helper here uses.
     */
    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void freshStartCreatesTheDatabaseFromTheAssetAndAJobReadsBackThroughTheStores() {
        DBOpenHelper helper = DBOpenHelper.getInstance(_context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // A new database is at version 59, and getDBError supplies the failure text if the helper
        // flagged an error.
        assertEquals(59, db.getVersion());
        assertFalse(helper.getDBError(), helper.isDBError());
        MBSDBStructure structure = new MBSDBStructure(_context, db);
        // Each listed table must exist after creation, and the table name is the failure message.
        for (String strTable : new String[]{"Jobs", "Configuration", "MobileTransactions", "TransactionLog", "JobUpdates",
                "JobAttachments", "JobUpdateAttachments", "PartsUsed", "FollowUps", "JobChecklist", "JobHistory",
                "JobLabourSubAnalysis", "SystemEquipment", "SystemEquipProdItems", "SystemEquipProdChecklist",
                "SystemMaintReplacementParts", "OOHJobSystems", "OnCallForms", "OnCallFormSections", "OnCallFormFields",
                "OnCallFormFieldOptions", "JotForms", "Workflow", "Locations", "DataCounter", "Sites", "SiteSystems",
                "Products", "ProductGroups", "ProductChecklist", "FaultCodes", "FaultGroups", "CallReason", "CallType",
                "AutoTextItems", "ChecklistItems", "Engineers", "EngineerRatings", "FollowUpItems",
                "LabourSubAnalysisItems", "vatrates", "TimeSheet", "TimeSheetEntry", "TimeSheetEntryTypes",
                "EngineerStock", "StockLocation", "CancelledJobs"})
            assertTrue(strTable, structure.tableExists(strTable));
        // Configuration is read through its provider to check for a column the version 50 file in
        // the next test lacks.
        Cursor config = _context.getContentResolver().query(DataModule.Configuration.Uri, null, null, null, null);
        assertTrue(config.getColumnIndex("StockAwaitingPickupQty") >= 0);
        config.close();

        // The job is read back by its row id and by call and action number. Both give the same
        // row, and its key joins the two numbers as 1001/1.
        long lRowID = insertJob(1001, 1, "Acme House");
        JobsStore.Job job = new JobsStore(_context).getJob(lRowID);
        assertEquals(1001, job.CallNo);
        assertEquals(1, job.CallActionNo);
        assertEquals("Acme House", job.Name);
        assertEquals(lRowID, new JobsStore(_context).getJob(1001, 1).RowId);
        assertEquals("1001/1", new JobDBItem(_context, lRowID).getJobKey());
    }

    @Test
    public void aVersion50DatabaseIsUpgradedTo59KeepingItsRows() throws Exception {
        // The asset is copied to the database path before DBOpenHelper opens it, so the helper
        // finds an existing file to upgrade.
        File dbFile = _context.getDatabasePath(DBOpenHelper.DB_NAME);
        dbFile.getParentFile().mkdirs();
        try (InputStream in = _context.getAssets().open(DBOpenHelper.DB_NAME); OutputStream out = new FileOutputStream(dbFile)) {
            in.transferTo(out);
        }
        SQLiteDatabase old = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String strTable : new String[]{"StockLocation", "JotForms", "Workflow"})
            old.execSQL("DROP TABLE " + strTable);
        for (String strColumn : new String[]{"Configuration.StockEnabled", "Configuration.PoEnabled",
                "Configuration.StockAwaitingPickupQty", "Configuration.PurchaseOrdersWaitingPickupQty",
                "Configuration.OnlyAllowOneNewActiveTimeSheet", "Jobs.JotFormCount", "TimeSheetEntry.Expenses",
                "TimeSheetEntry.Allowance1", "TimeSheetEntry.Allowance2", "TimeSheetEntry.Commission", "TimeSheet.TotalExpense"}) {
            // The dot is escaped because split takes a regular expression, and an unescaped dot
            // would match every character.
            String[] astr = strColumn.split("\\.");
            old.execSQL("ALTER TABLE " + astr[0] + " DROP COLUMN " + astr[1]);
        }
        // A row added before the upgrade must still be there afterwards, read below as call 1002
        // action 1.
        old.execSQL("INSERT INTO Jobs (CallNumber, CallActionNumber, Name) VALUES (1002, 1, 'Old Job')");
        // With version 50 set, the next open through the helper must bring the file to 59.
        old.setVersion(50);
        old.close();

        DBOpenHelper helper = DBOpenHelper.getInstance(_context);
        SQLiteDatabase db = helper.getWritableDatabase();

        assertFalse(helper.getDBError(), helper.isDBError());
        assertEquals(59, db.getVersion());
        MBSDBStructure structure = new MBSDBStructure(_context, db);
        for (String strTable : new String[]{"StockLocation", "JotForms", "Workflow"})
            assertTrue(strTable, structure.tableExists(strTable));
        for (String strColumn : new String[]{"Configuration.StockEnabled", "Configuration.OnlyAllowOneNewActiveTimeSheet",
                "Jobs.JotFormCount", "TimeSheetEntry.Expenses", "TimeSheet.TotalExpense"}) {
            String[] astr = strColumn.split("\\.");
            assertTrue(strColumn, structure.columnExists(astr[0], astr[1]));
        }
        assertEquals("Old Job", new JobsStore(_context).getJob(1002, 1).Name);
    }

    @Test
    public void aDeletedJobTakesItsChildRowsAndFilesAndSentLocationsAreRemoved() throws Exception {
        long lJob = insertJob(1001, 1, "Acme House");
        long lOther = insertJob(1003, 1, "Other");
        // The attachment file sits in the job's attachment directory, and deleting the job must
        // remove it.
        File attachment = new File(MBSFileHelper.getAttachmentDirForJob(lJob, _context), "site-plan.txt");
        attachment.getParentFile().mkdirs();
        attachment.createNewFile();
        // Both jobs get the same child rows, so the checks can tell the deleted job's rows from
        // the kept job's. Each attachment name is made unique by appending the row id.
        for (long lRowID : new long[]{lJob, lOther}) {
            insertChild(DataModule.JobAttachments.Uri, "JobNumber", lRowID, "FileName", attachment.getPath() + lRowID);
            insertChild(DataModule.PartsUsed.Uri, "JobNumber", lRowID, "ProductCode", "DET-PIR");
            insertChild(DataModule.FollowUps.Uri, "JobNumber", lRowID, "FollowUpCode", "F1");
            insertChild(DataModule.JobChecklist.Uri, "JobNumber", lRowID, "CheckListCode", "C1");
            insertChild(OnCallFormsContentProvider.URIS.CONTENT_URI, "JobID", lRowID, "FormName", "Survey");
        }
        // A second attachment row for the deleted job points at the real file, which gives that
        // job the two attachments counted below.
        insertChild(DataModule.JobAttachments.Uri, "JobNumber", lJob, "FileName", attachment.getPath());

        Cursor cAttachments = new JobDBItem(_context, lJob).getChildRecords(JobattachmentsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, new String[]{"_id"});
        assertEquals(2, cAttachments.getCount());
        cAttachments.close();

        assertTrue(new JobDeletionsUnit(_context).deleteJobAndAssociatedRecords(lJob));

        assertFalse(attachment.exists());
        ContentResolver resolver = _context.getContentResolver();
        for (Uri uri : new Uri[]{DataModule.JobAttachments.Uri, DataModule.PartsUsed.Uri, DataModule.FollowUps.Uri,
                DataModule.JobChecklist.Uri}) {
            // getRowID gives -1 when no row matches. The deleted job has none left in each table,
            // while the other job keeps its rows.
            assertEquals(uri.toString(), -1, MBSDBHelper.getRowID(resolver, uri, new String[]{Long.toString(lJob)}, "JobNumber = ?"));
            assertTrue(uri.toString(), MBSDBHelper.getRowID(resolver, uri, new String[]{Long.toString(lOther)}, "JobNumber = ?") > 0);
        }
        assertEquals(-1, MBSDBHelper.getRowID(resolver, OnCallFormsContentProvider.URIS.CONTENT_URI, new String[]{Long.toString(lJob)}, "JobID = ?"));
        // One form row is left, and it belongs to the other job.
        assertEquals(1, MBSDBHelper.getRecordCount(resolver, OnCallFormsContentProvider.URIS.CONTENT_URI));
        assertEquals(null, new JobsStore(_context).getJob(lJob));
        assertEquals("Other", new JobsStore(_context).getJob(lOther).Name);

        // Two locations are stored. Generating the array returns both and leaves the Locations
        // table empty.
        for (double dLatitude : new double[]{51.5, 52.5}) {
            LocationCursorItem location = new LocationCursorItem();
            location.setLatitude(dLatitude);
            location.setLongitude(-0.1);
            location.insertToDB(_context);
        }
        assertEquals(2, new LocationGeneration(_context).generateArray().length());
        assertEquals(0, MBSDBHelper.getRecordCount(resolver, LocationsContentProvider.URIS.CONTENT_URI));
    }

    private void insertChild(Uri uri, String strJobColumn, long lJobRowID, String strColumn, String strValue) {
        // Adds one child row through a provider and ties it to a job by the given column:
        // JobNumber for most tables, JobID for forms.
        ContentValues values = new ContentValues();
        values.put(strJobColumn, lJobRowID);
        values.put(strColumn, strValue);
        _context.getContentResolver().insert(uri, values);
    }

    /**
     * Inserts a job in state 0 through the jobs provider and returns the row id parsed from the
     * URI the insert returns.
     */
    private long insertJob(long lCallNo, long lActionNo, String strName) {
        ContentValues values = new ContentValues();
        values.put("CallNumber", lCallNo);
        values.put("CallActionNumber", lActionNo);
        values.put("State", 0);
        values.put("Name", strName);
        return ContentUris.parseId(_context.getContentResolver().insert(JobsContentProvider.CONTENT_URI, values));
    }
}
