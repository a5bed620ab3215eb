/*
 * Drives the database maintenance screens from the main screen's options menu. It covers
 * DatabaseInfo's reference counts and outbound-queue purge, emptying chosen reference tables
 * behind a day-based answer check, exporting and re-importing the database file, the system
 * configuration with its VAT rates, and the About version. Each test starts at MainForm with the
 * update service bound, puts rows straight in through the content resolver, and reaches each
 * screen through openFromMenu.
 */
package com.evtator.oncall;

import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.clickDialogButton;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.optionsMenu;
import static com.evtator.oncall.AppHost.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.MainPage.MainForm;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.MobileTransactionsStore;
import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataMaintenanceScreensTest {

    /**
     * The main screen opened before each test; menus are opened on it, and it serves as the
     * context for the stores.
     */
    private MainForm _main;
    private ContentResolver _resolver;

    @Before
    public void startApp() throws Exception {
        AppHost.bindUpdateService();
        // startApp returns a plain Activity; the cast expects MainForm to be the screen the app
        // lands on.
        _main = (MainForm) AppHost.startApp(0);
        _resolver = _main.getContentResolver();
    }

    @Test
    public void databaseInfoShowsReferenceCountsAndPurgesTheOutboundQueue() throws Exception {
        // The later of the two product edit times, so it is the one DatabaseInfo shows as the last
        // edit.
        MBSDateTime dtLatest = new MBSDateTime(2024, 4, 17, 9, 30);
        insertReference(DataModule.Products.Uri, "ProductCode", "DET-PIR", new MBSDateTime(2024, 0, 2, 8, 0));
        insertReference(DataModule.Products.Uri, "ProductCode", "PANEL", dtLatest);
        // One outbound transaction, so the queue shows a count of 1 before the purge.
        MBSDBHelper.addToMobileTransactions(_resolver, "JOBSTATUS", new JSONObject().put("CALLNO", 1001));

        DatabaseInfo info = openFromMenu(_main, R.id.mniDatabaseInfo, DatabaseInfo.class);

        assertEquals("59", text(info, R.id.lblDatabaseVersionData));
        assertEquals("2", text(info, R.id.lblProductsRecCount));
        assertEquals(dtLatest.toDisplayDateTime(), text(info, R.id.lblProductsLastEdit));
        // Fault codes have no rows, so the count is 0 and the last-edit label shows the N\A text,
        // which is written in Java with an escaped backslash.
        assertEquals("0", text(info, R.id.lblFaultCodesRecCount));
        assertEquals("N\\A", text(info, R.id.lblFaultCodesLastEdit));
        assertEquals("Count: 1", text(info, R.id.lblOutboundTransactionCount));

        // No idle or await follows the click, so the delete, the count refresh and the disabling
        // of the button must all be done by the time performClick returns.
        info.findViewById(R.id.btnDeleteAllOutboundTransactions).performClick();

        assertEquals(0, new MobileTransactionsStore(info).getCount());
        assertEquals("Count: 0", text(info, R.id.lblOutboundTransactionCount));
        assertFalse(info.findViewById(R.id.btnDeleteAllOutboundTransactions).isEnabled());
    }

    @Test
    public void emptyReferenceDatabaseEmptiesOnlyTheTickedTablesAfterTheRightAnswer() throws Exception {
        // One row goes into each of three reference tables; products and call types are ticked
        // below, and fault codes are left unticked for comparison.
        insertReference(DataModule.Products.Uri, "ProductCode", "DET-PIR", MBSDateTime.getNow());
        insertReference(DataModule.FaultCodes.Uri, "Code", "F1", MBSDateTime.getNow());
        // Call types are added through ReferenceStore rather than through a content URI.
        ReferenceStore.CallType callType = new ReferenceStore.CallType();
        callType.Code = "CALLOUT";
        callType.LastEditDateTime = MBSDateTime.getNow();
        new ReferenceStore(_main).add(callType);
        DatabaseInfo info = openFromMenu(_main, R.id.mniDatabaseInfo, DatabaseInfo.class);
        EmptyReferenceDataBase empty = openFromMenu(info, R.id.mniEmptyReferenceDatabase, EmptyReferenceDataBase.class);
        ((CheckBox) empty.findViewById(R.id.chkProducts)).setChecked(true);
        ((CheckBox) empty.findViewById(R.id.chkCallTypes)).setChecked(true);
        // The accepted answer is twice today's day of the month: on the 9th, 18 passes and 19 is
        // refused.
        int iDay = MBSDateTime.getNow().monthDay();

        // A wrong answer shows the retry toast and clears nothing, so the product row is still
        // counted.
        answer(empty, iDay * 2 + 1);
        assertEquals("Value is incorrect, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MBSDBHelper.getRecordCount(_resolver, DataModule.Products.Uri));

        answer(empty, iDay * 2);
        // Clearing reports its end by toast, so the test polls for the finishing toast before it
        // counts rows.
        await("the tables cleared", () -> "Finished Clearing Tables".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, MBSDBHelper.getRecordCount(_resolver, DataModule.Products.Uri));
        assertEquals(0, new ReferenceStore(_main).count());
        // Fault codes were not ticked, so their one row survives.
        assertEquals(1, MBSDBHelper.getRecordCount(_resolver, DataModule.FaultCodes.Uri));
        // Choosing Database Info from this screen's own menu finishes the screen.
        empty.onOptionsItemSelected(optionsMenu(empty).findItem(R.id.mniDatabaseInfo));
        assertTrue(empty.isFinishing());
    }

    @Test
    public void exportCopiesTheDatabaseOutAndImportCopiesItBack() throws Exception {
        // One job row gives the exported copy a name to check, and gives the import a row to
        // restore after the deletion.
        insertJob(1001, "Acme House");
        File dbFile = _main.getDatabasePath(DBOpenHelper.DB_NAME);
        // The export target is Database/MobileData.DB under the app's external files folder.
        File exported = new File(_main.getExternalFilesDir(null), "Database/MobileData.DB");

        _main.onOptionsItemSelected(optionsMenu(_main).findItem(R.id.mniExportDatabase));
        // Any toast that starts with Export ends the wait, whether it reports success or failure;
        // the next line tells the two apart.
        await("the export", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Export"));

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Export successful!"));
        // The copy has the same length as the live file, and it is then opened read-only to read
        // its Jobs row back.
        assertEquals(dbFile.length(), exported.length());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = copy.rawQuery("SELECT Name FROM Jobs", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Acme House", cursor.getString(0));
        cursor.close();
        copy.close();

        _resolver.delete(JobsContentProvider.CONTENT_URI, null, null);
        // idle lets the main screen reload after the delete, so its status label shows zero jobs.
        idle();
        assertEquals("Booked Off - Jobs: 0", text(_main, R.id.lblMainFormStatus));

        _main.onOptionsItemSelected(optionsMenu(_main).findItem(R.id.mniImportDatabase));
        // The import asks for confirmation before it copies the file back.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        await("the import", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Import"));

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Import successful!"));
        // The restored file brings the deleted job back, and the status label counts it again.
        assertEquals("Booked Off - Jobs: 1", text(_main, R.id.lblMainFormStatus));
    }

    @Test
    public void systemConfigurationShowsTheConfigurationRowWithItsVatRates() throws Exception {
        // Codes 1 and 2 point the in-hours and out-of-hours call-out VAT codes at the rates
        // inserted below.
        ContentValues config = new ContentValues();
        config.put("CompanyName", "Acme Security");
        config.put("InHoursCallOutVATCode", 1);
        config.put("OOHCallOutVATCode", 2);
        MBSDBHelper.updateConfigRecord(_resolver, config);
        insertVatRate(1, 20.0);
        insertVatRate(2, 5.0);

        Activity screen = openFromMenu(_main, R.id.mniSystemConfiguration, SystemConfigurationScreen.class);
        // The two VAT rate fields fill in after the screen opens, so the test waits until both are
        // non-empty before comparing.
        await("the VAT rates", () -> text(screen, R.id.edtOOHVATRate).length() > 0 && text(screen, R.id.edtInHoursVATRate).length() > 0);

        assertEquals("Acme Security", text(screen, R.id.edtCompanyName));
        assertEquals("59", text(screen, R.id.edtDBVersion));
        // Rates are shown with one decimal and a percent sign: a rate of 20.0 becomes 20.0%.
        assertEquals("20.0%", text(screen, R.id.edtInHoursVATRate));
        assertEquals("5.0%", text(screen, R.id.edtOOHVATRate));
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        Activity about = openFromMenu(_main, R.id.mniAbout, AboutUnit.class);

        assertEquals("Version: 1.0", text(about, R.id.lblVersion));
    }

    /**
     * The item is selected on the given screen; startNext is expected to give a controller for the
     * activity that was just started, and get() returns that activity.
     */
    private static <T extends Activity> T openFromMenu(Activity activity, int iItemID, Class<T> screenClass) {
        activity.onOptionsItemSelected(optionsMenu(activity).findItem(iItemID));
        return startNext(screenClass).get();
    }

    /**
     * Clicks the view that follows the answer field in its parent, so the layout must keep the
     * check button directly after the field.
     */
    private static void answer(EmptyReferenceDataBase empty, int iAnswer) {
        EditText edtAnswer = empty.findViewById(R.id.edtAnswer);
        edtAnswer.setText(Integer.toString(iAnswer));
        ViewGroup parent = (ViewGroup) edtAnswer.getParent();
        parent.getChildAt(parent.indexOfChild(edtAnswer) + 1).performClick();
    }

    /**
     * Reference rows need only a code column and LastEditDateTime, which is stored in the form
     * that toDBStorageVal gives.
     */
    private void insertReference(Uri uri, String strCodeColumn, String strCode, MBSDateTime dtLastEdit) {
        ContentValues values = new ContentValues();
        values.put(strCodeColumn, strCode);
        values.put("LastEditDateTime", dtLastEdit.toDBStorageVal());
        _resolver.insert(uri, values);
    }

    private void insertVatRate(int iCode, double dRate) {
        ContentValues values = new ContentValues();
        values.put("Code", iCode);
        values.put("Rate", dRate);
        _resolver.insert(DataModule.VATCodes.URI, values);
    }

    /**
     * Fills only the columns these tests touch: the call number, action 1, state 0, and the name
     * that is read back from the exported copy.
     */
    private void insertJob(long lCallNo, String strName) {
        ContentValues values = new ContentValues();
        values.put("CallNumber", lCallNo);
        values.put("CallActionNumber", 1);
        values.put("State", 0);
        values.put("Name", strName);
        _resolver.insert(JobsContentProvider.CONTENT_URI, values);
    }

    /**
     * Casts to TextView, so the helper also reads EditText fields.
     */
    private static String text(Activity activity, int iViewID) {
        return ((TextView) activity.findViewById(iViewID)).getText().toString();
    }
}
