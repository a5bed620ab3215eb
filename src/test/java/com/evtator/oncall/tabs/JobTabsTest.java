/*
 * Drives the job screen's tabs under Robolectric against the synced fixture data and checks what
 * each edit leaves in the content provider tables. Before every test, job 1001 is set to OnSite.
 * Each test opens the job with openViewJob, picks a tab by its tag, and moves from list rows to
 * the detail screens they start through startNext. A stored value is asserted only after a pause,
 * a finish, a tab switch or a screen close, because those steps are what write the edits. The
 * private helpers share the row id held in _lRow.
 */
package com.evtator.oncall.tabs;

import static com.evtator.oncall.AppHost.*;
import static com.evtator.oncall.JobScreenHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.DataModule.JobState;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.FollowUpSelection;
import com.evtator.oncall.JobScreenHost.JobView;
import com.evtator.oncall.LabourSubAnalysisSelection;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.tabs.checklist.CheckList;
import com.evtator.oncall.tabs.checklist.Checklist_ExtraDetails;
import com.evtator.oncall.tabs.completion.CompletionTab;
import com.evtator.oncall.tabs.equipment.EquipmentDetail;
import com.evtator.oncall.tabs.equipment.EquipmentTab;
import com.evtator.oncall.tabs.followups.FollowUpsDetailActivity;
import com.evtator.oncall.tabs.followups.FollowUpsTab;
import com.evtator.oncall.tabs.laboursubanalysis.LabourSubAnalysisDetailActivity;
import com.evtator.oncall.tabs.laboursubanalysis.LabourSubAnalysisTab;
import com.evtator.oncall.tabs.parts.PartSelection;
import com.evtator.oncall.tabs.parts.PartsDetailActivity;
import com.evtator.oncall.tabs.parts.PartsTab;
import com.evtator.oncall.tabs.product_checklist.ProductChecklistTab;
import com.evtator.oncall.tabs.product_checklist.ProductChecklist_ChecklistDetail_Activity;
import com.evtator.oncall.tabs.product_checklist.ProductChecklist_Checklist_Activity;
import com.evtator.oncall.tabs.replacementparts.ReplacementPartsDetailActivity;
import com.evtator.oncall.tabs.replacementparts.ReplacementPartsTab;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobTabsTest {

    /**
     * Row id of job 1001, set again before each test. Every query helper binds it to the JobNumber
     * placeholder, so JobNumber holds the job's row id, not its call number.
     */
    private long _lRow;

    @Before
    public void loadJobOnSite() throws Exception {
        // Syncs first so the job rows exist before jobRow looks one up. OnSite is the state in
        // which the tabs accept edits, as the read-only test shows.
        startAndSync();
        _lRow = jobRow(JOB_1001);
        setState(_lRow, JobState.OnSite);
    }

    @Test
    public void systemChecklistTickAndTextAreWrittenToJobChecklist() {
        // The checklist tab lists the system checklist's three rows. The first row is ticked in
        // place, while a tap on the third opens its extra-details screen.
        CheckList check = openViewJob(_lRow).tab("Check");
        ListView list = ((MBSListView) check.findViewById(R.id.lstCheck)).getListView();
        await("system checklist rows", () -> list.getCount() == 3);

        View first = row(check, list, 0);
        assertEquals("Standby batteries tested", ((TextView) first.findViewById(R.id.lblCheckText)).getText().toString());
        // Clicking the row's box writes Checked and a non-zero DateChecked at once, with no pause
        // needed.
        first.findViewById(R.id.chkChecked).performClick();
        assertEquals("1", checklist("S01", "Checked"));
        assertNotEquals("0", checklist("S01", "DateChecked"));

        clickRow(check, list, 2);
        ActivityController<Checklist_ExtraDetails> details = startNext(Checklist_ExtraDetails.class);
        CheckBox checked = details.get().findViewById(R.id.chkChecked);
        await("checklist row loaded", () -> checked.getText().toString().equals("Log book completed and signed"));
        ((TextView) details.get().findViewById(R.id.edtRemarks)).setText("Signed by Helen Ward");
        // The remarks reach the Text column of checklist S03 only when the details screen pauses.
        details.pause();
        assertEquals("Signed by Helen Ward", checklist("S03", "Text"));
    }

    @Test
    public void productChecklistItemOfAnEquipmentRowIsEditedAndSaved() {
        EquipmentTab equipment = openViewJob(_lRow).tab("Equipment");
        ListView equipmentList = ((MBSListView) equipment.findViewById(R.id.lstEquipment)).getListView();
        await("equipment rows", () -> equipmentList.getCount() == 2);
        // The row is found by its Description value, so the test does not depend on list order.
        clickRow(equipment, equipmentList, positionOf(equipmentList, "Description", "Optical detectors, offices"));

        EquipmentDetail detail = startNext(EquipmentDetail.class).get();
        TextView description = detail.findViewById(R.id.edtDescription);
        await("equipment loaded", () -> description.getText().length() > 0);
        // The loaded equipment shows a quantity of 18 and a serial number field that cannot be
        // edited.
        assertEquals("18", ((TextView) detail.findViewById(R.id.edtQty)).getText().toString());
        assertFalse(detail.findViewById(R.id.edtSerialNo).isEnabled());
        // The View Checklist item is fired through onOptionsItemSelected, which starts the product
        // checklist tab for this equipment.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mniViewChecklist));

        ProductChecklistTab products = startNext(ProductChecklistTab.class).get();
        ListView productList = ((MBSListView) products.findViewById(R.id.lstProducts)).getListView();
        await("product rows", () -> productList.getCount() == 1);
        clickRow(products, productList, 0);

        ProductChecklist_Checklist_Activity checklist = startNext(ProductChecklist_Checklist_Activity.class).get();
        ListView checklistList = ((MBSListView) checklist.findViewById(R.id.lstChecklist)).getListView();
        await("product checklist rows", () -> checklistList.getCount() == 2);
        clickRow(checklist, checklistList, positionOf(checklistList, "Description", "Detector sensitivity tested"));

        ActivityController<ProductChecklist_ChecklistDetail_Activity> item = startNext(ProductChecklist_ChecklistDetail_Activity.class);
        CheckBox checked = item.get().findViewById(R.id.chkChecked);
        await("product checklist item loaded", () -> checked.getText().toString().equals("Detector sensitivity tested"));
        checked.performClick();
        ((TextView) item.get().findViewById(R.id.edtRemarks)).setText("All heads within range");
        item.pause();
        // The job's row id is bound to the placeholder, while equipment 1 and checklist code E02
        // are fixed in the text, so both assertions read a single product checklist row.
        String strWhere = "JobNumber = ? AND EquipNumber = 1 AND ChecklistCode = 'E02'";
        assertEquals("1", value(DataModule.SystemEquipProdChecklist.Uri, "Checked", strWhere, _lRow));
        assertEquals("All heads within range", value(DataModule.SystemEquipProdChecklist.Uri, "Comments", strWhere, _lRow));
    }

    @Test
    public void partAddedFromPartSelectionAndItsQuantityAndSerialSavedButNotQuantityZero() {
        PartsTab parts = openViewJob(_lRow).tab("PartsTab");
        // Adding a part goes through PartSelection. Confirming a product with the dialog's
        // positive button inserts a PartsUsed row with quantity 1 and finishes the selection
        // screen.
        parts.findViewById(R.id.btnAdd).performClick();
        // Peeked, not taken, so the intent stays queued for startNext and can later be paired with
        // the selection's result.
        Intent selectionIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        PartSelection selection = startNext(PartSelection.class).get();
        ListView products = ((MBSListView) selection.findViewById(R.id.lstReferenceCodes)).getListView();
        clickRow(selection, products, positionOf(products, "ProductCode", "BAT-12V7"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String strPart = "JobNumber = ? AND ProductCode = 'BAT-12V7'";
        assertEquals("1", value(DataModule.PartsUsed.Uri, "QuantityUsed", strPart, _lRow));
        assertTrue(selection.isFinishing());

        // Handing the selection's result back to the parts tab is what makes it open
        // PartsDetailActivity on the new row.
        shadowOf(parts).receiveResult(selectionIntent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        ActivityController<PartsDetailActivity> detail = startNext(PartsDetailActivity.class);
        TextView qty = detail.get().findViewById(R.id.edtQtyUsed);
        await("part loaded", () -> qty.getText().toString().equals("1"));
        qty.setText("2");
        ((TextView) detail.get().findViewById(R.id.edtSerialNo)).setText("SN-4471");
        // Pausing saves both fields, so the stored quantity goes from 1 to 2 and the serial number
        // is filled.
        detail.pause();
        assertEquals("2", value(DataModule.PartsUsed.Uri, "QuantityUsed", strPart, _lRow));
        assertEquals("SN-4471", value(DataModule.PartsUsed.Uri, "SerialNumber", strPart, _lRow));

        // A quantity of 0 is refused on back. A toast is shown, the screen stays open, and even
        // the following pause leaves the stored 2 untouched.
        detail.resume();
        qty.setText("0");
        detail.get().onBackPressed();
        assertEquals("You cannot save a quantity of 0", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.get().isFinishing());
        detail.pause();
        assertEquals("2", value(DataModule.PartsUsed.Uri, "QuantityUsed", strPart, _lRow));
    }

    @Test
    public void replacementPartMarkedCompletedWithItsText() {
        ActivityController<ReplacementPartsDetailActivity> detail = openReplacementPart();
        // The completed box and the completion text are saved together on pause. The filter needs
        // only the job number because the helper has already checked there is one replacement
        // part.
        detail.get().findViewById(R.id.chkCompleted).performClick();
        ((TextView) detail.get().findViewById(R.id.CompletionTextData)).setText("Both batteries replaced");
        detail.pause();
        assertEquals("1", value(DataModule.SystemMaintReplacementParts.Uri, "Completed", "JobNumber = ?", _lRow));
        assertEquals("Both batteries replaced", value(DataModule.SystemMaintReplacementParts.Uri, "CompletionText", "JobNumber = ?", _lRow));
    }

    @Test
    public void labourAddedAndTimedOnACompletedJobQueuesLabourUpdate() throws Exception {
        // Set before the screen is opened, so the job is already complete when the labour tab
        // loads.
        setState(_lRow, JobState.Complete);
        JobView screen = openViewJob(_lRow);
        LabourSubAnalysisTab labour = screen.tab("LabourTab");
        // Confirming LB2 inserts the labour row at once, before its detail screen is filled in.
        addFromSelection(labour, LabourSubAnalysisSelection.class, "LB2");
        assertEquals("LB2", value(DataModule.JobLabourSubAnalysis.Uri, "LabourSubAnalysisCode", "JobNumber = ?", _lRow));

        // Peeked before startNext takes it, so the detail screen's result can be routed back to
        // the tab against this request.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityController<LabourSubAnalysisDetailActivity> detail = startNext(LabourSubAnalysisDetailActivity.class);
        TextView code = detail.get().findViewById(R.id.edtCode);
        await("labour row loaded", () -> code.getText().toString().equals("LB2"));
        ((TextView) detail.get().findViewById(R.id.edtHoursTaken)).setText("1");
        ((TextView) detail.get().findViewById(R.id.edtMinsTaken)).setText("30");
        // finish sets the result code that is passed back to the tab below, and pause then saves 1
        // hour and 30 minutes.
        detail.get().finish();
        detail.pause();
        assertEquals("1", value(DataModule.JobLabourSubAnalysis.Uri, "Hours", "JobNumber = ?", _lRow));
        assertEquals("30", value(DataModule.JobLabourSubAnalysis.Uri, "Minutes", "JobNumber = ?", _lRow));
        shadowOf(labour).receiveResult(detailIntent, shadowOf(detail.get()).getResultCode(), null);

        // Closing the job screen is what queues the labour update. Exactly one message is
        // expected, carrying call number 1001 and one LABOURLIST entry.
        screen.close();
        List<JSONObject> updates = queued("LABOURUPDATE");
        assertEquals(1, updates.size());
        assertEquals("1001", updates.get(0).getString("CALLNUMBER"));
        JSONObject item = updates.get(0).getJSONArray("LABOURLIST").getJSONObject(0);
        // The three fields are joined into one string, so an entry with code LB2, 1 hour and 30
        // minutes reads "LB2 1 30".
        assertEquals("LB2 1 30", item.getString("CODE") + " " + item.getString("HOURS") + " " + item.getString("MINS"));
    }

    @Test
    public void followUpAddedWithItsText() {
        FollowUpsTab followUps = openViewJob(_lRow).tab("Follow-ups");
        // Follow-ups use the same add-from-selection path as labour, so the FU2 row exists before
        // its detail screen opens.
        addFromSelection(followUps, FollowUpSelection.class, "FU2");
        assertEquals("FU2", value(DataModule.FollowUps.Uri, "FollowUpCode", "JobNumber = ?", _lRow));

        ActivityController<FollowUpsDetailActivity> detail = startNext(FollowUpsDetailActivity.class);
        MBSReferenceSpinner type = detail.get().findViewById(R.id.spnType);
        // The type spinner showing FU2 signals that the detail screen has loaded the new row. The
        // text typed next is saved on pause.
        await("follow-up loaded", () -> type.getSelectedCode().equals("FU2"));
        ((TextView) detail.get().findViewById(R.id.edtTextTaken)).setText("Quote for a second panel");
        detail.pause();
        assertEquals("Quote for a second panel", value(DataModule.FollowUps.Uri, "TextTaken", "JobNumber = ?", _lRow));
    }

    @Test
    public void completionFieldsSavedOnLeavingTheTabAndCopiedToLinkedJobs() {
        // Job 1002 is put on link id 500 through the database helper, and the copy step at the end
        // expects it to receive the completion values.
        long lLinkedRow = jobRow(1002);
        ContentValues link = new ContentValues();
        link.put("JOBLINKID", 500);
        MBSDBHelper.updateJob(resolver(), link, lLinkedRow);
        JobView screen = openViewJob(_lRow);
        CompletionTab completion = screen.tab("Completion");
        MBSReferenceSpinner faultGroup = completion.findViewById(R.id.spnFaultGroup);
        MBSReferenceSpinner faultCode = completion.findViewById(R.id.spnFaultCode);
        View copy = completion.findViewById(R.id.btnCopyValuesToLinkedJobs);
        // Waits for both the copy button and the three fault groups, since both show only once the
        // tab has loaded.
        await("completion tab loaded", () -> copy.getVisibility() == View.VISIBLE && faultGroup.getCount() == 3);

        MBSTimeEdit startTime = completion.findViewById(R.id.edtStartTime);
        // Times are stored rounded down to five minutes. 9:38 shows as 09:35, and 11:02 and 0:47
        // end up as 11:00 and 00:45 in the check below.
        pickTime(startTime, 9, 38);
        assertEquals("09:35", startTime.getText().toString());
        pickTime(completion.findViewById(R.id.edtEndTime), 11, 2);
        pickTime(completion.findViewById(R.id.edtTravel), 0, 47);
        ((TextView) completion.findViewById(R.id.edtMiles)).setText("12");
        faultGroup.setSelectionByCode("FG2");
        // Laying out the tab lets the spinner dispatch its new selection, which reloads the fault
        // codes. FG2 has two of them.
        layout(completion);
        await("fault codes of FG2", () -> faultCode.getCount() == 2);
        faultCode.setSelectionByCode("F201");
        layout(completion);
        ((Spinner) completion.findViewById(R.id.spnPoliced)).setSelection(1);
        ((TextView) completion.findViewById(R.id.edtDocketNo)).setText("D-1001");
        ((TextView) completion.findViewById(R.id.edtRemarks)).setText("Standby batteries replaced");
        // Ticking Chargeable stores 1, and policed option 1 stores Y, as the combined check below
        // reads.
        completion.findViewById(R.id.chkChargeable).performClick();

        // Switching to another tab is what saves the completion fields to the job row.
        screen.tab("Workflow");
        // The times are stored as long database values. Each is converted back and formatted so
        // the three can be compared as HH:MM text.
        MBSDateTime start = MBSDateTime.fromDBVal(Long.parseLong(jobString(_lRow, "StartDateTime")));
        MBSDateTime end = MBSDateTime.fromDBVal(Long.parseLong(jobString(_lRow, "EndDateTime")));
        MBSDateTime travel = MBSDateTime.fromDBVal(Long.parseLong(jobString(_lRow, "TravelTime")));
        assertEquals("09:35 11:00 00:45", start.toDisplayTime() + " " + end.toDisplayTime() + " " + travel.toDisplayTime());
        assertEquals("12 FG2 F201 Y D-1001 Standby batteries replaced 1", completionValues(_lRow));

        screen.tab("Completion");
        // Back on the completion tab, the copy button writes the same seven columns and the start
        // time to the linked job.
        copy.performClick();
        assertEquals(completionValues(_lRow), completionValues(lLinkedRow));
        assertEquals(jobString(_lRow, "StartDateTime"), jobString(lLinkedRow, "StartDateTime"));
    }

    @Test
    public void tabsAreReadOnlyUnlessTheJobIsOnSiteAndNotSigned() {
        // In Accepted state the fields are disabled, and text set on them in code is not saved, as
        // the unchanged docket email in the job row shows. The parts add button is disabled too.
        setState(_lRow, JobState.Accepted);
        JobView accepted = openViewJob(_lRow);
        // The site tab is the job screen's current activity right after opening, so its docket
        // email field is read from there.
        TextView docketEmail = accepted.viewJob.getCurrentActivity().findViewById(R.id.DocketEmailData);
        await("site tab filled", () -> docketEmail.getText().length() > 0);
        assertFalse(docketEmail.isEnabled());
        docketEmail.setText("ops@harbourview.example");
        assertFalse(accepted.tab("PartsTab").findViewById(R.id.btnAdd).isEnabled());
        assertEquals("facilities@harbourview.example", jobString(_lRow, "DocketEmailAddress"));
        accepted.close();

        setState(_lRow, JobState.OnSite);
        // A stored signature makes the job read-only even while OnSite. The completed box is
        // disabled, and checking it in code is not saved, which leaves 0.
        MBSDBHelper.saveSignatureFile(resolver(), _lRow, "Signature", new byte[]{1, 2, 3});
        ActivityController<ReplacementPartsDetailActivity> detail = openReplacementPart();
        CheckBox completed = detail.get().findViewById(R.id.chkCompleted);
        assertFalse(completed.isEnabled());
        completed.setChecked(true);
        detail.pause();
        assertEquals("0", value(DataModule.SystemMaintReplacementParts.Uri, "Completed", "JobNumber = ?", _lRow));
    }

    /** Taps the job's replacement part on its tab and returns its details screen, loaded. */
    private ActivityController<ReplacementPartsDetailActivity> openReplacementPart() {
        // Opens a new job screen on each call. The description text confirms that the detail
        // screen has loaded the row before it is returned.
        ReplacementPartsTab replacementParts = openViewJob(_lRow).tab("ReplacementPartsTab");
        ListView list = ((MBSListView) replacementParts.findViewById(R.id.lstReplacementParts)).getListView();
        await("replacement part rows", () -> list.getCount() == 1);
        clickRow(replacementParts, list, 0);
        ActivityController<ReplacementPartsDetailActivity> detail = startNext(ReplacementPartsDetailActivity.class);
        TextView description = detail.get().findViewById(R.id.DescriptionData);
        await("replacement part loaded", () -> description.getText().toString().equals("Replace panel standby batteries"));
        return detail;
    }

    /**
     * Joins the job's seven completion columns with single spaces in a fixed order, so one row can
     * be compared to another or to a literal in a single assertion. A space is added only once the
     * builder is non-empty, so an empty leading value leaves no separator: Miles "" followed by
     * FaultGroup FG2 gives "FG2", not " FG2".
     */
    private static String completionValues(long lRow) {
        StringBuilder values = new StringBuilder();
        for (String strColumn : new String[]{"Miles", "FaultGroup", "FaultCode", "Policed_YNU", "DocketNo", "EngDesc", "ChargeableCall"}) {
            values.append(values.length() > 0 ? " " : "").append(jobString(lRow, strColumn));
        }
        return values.toString();
    }

    /** Add on a list tab, then the picked code confirmed on the selection screen, which returns its new row. */
    private void addFromSelection(Activity tab, Class<? extends Activity> selectionClass, String strCode) {
        tab.findViewById(R.id.btnAdd).performClick();
        // Peeked before startNext takes it, so the selection's result can be delivered against the
        // request that started it.
        Intent selectionIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity selection = startNext(selectionClass).get();
        ListView codes = ((MBSListView) selection.findViewById(R.id.lstReferenceCodes)).getListView();
        // Waits for the codes to load before looking one up by its Code column.
        await("reference codes", () -> codes.getCount() > 0);
        clickRow(selection, codes, positionOf(codes, "Code", strCode));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Returning the selection's result and code lets the tab act on the new row. Callers then
        // expect a detail screen to have been started.
        shadowOf(tab).receiveResult(selectionIntent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
    }

    /**
     * Reads one column of the job's checklist row for the given code, for example code "S01" and
     * column "Checked".
     */
    private String checklist(String strCode, String strColumn) {
        return value(DataModule.JobChecklist.Uri, strColumn, "JobNumber = ? AND CheckListCode = ?", _lRow, strCode);
    }
}
