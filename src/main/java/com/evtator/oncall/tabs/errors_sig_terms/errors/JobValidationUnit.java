/*
 * Builds lists of errors and warnings that gate the customer signature, call completion, the
 * risk-assessment signature and the engineer signature for a job. The static okToTakeCustomerSig
 * runs the per-job checks against one JobDBItem: system checklist, product checklist, replacement
 * parts, job fields, parts and form fields. It stamps each entry with the caller's isCurrentJob
 * flag and job key. The instance methods apply it to the constructor's job and to every other job
 * that getLinkedJobIds returns, then merge the results into one ErrorList. okToCompleteCall also
 * adds forced-signature errors per job.
 */
package com.evtator.oncall.tabs.errors_sig_terms.errors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.PartsusedContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsForJobContentProvider;
import com.evtator.oncall.database.tables.TableOnCallFormFields;
import com.evtator.oncall.tabs.checklist.CheckList;
import com.evtator.oncall.tabs.checklist.MBSChecklist;
import com.evtator.oncall.tabs.checklist.ViewRiskAssessment;
import com.evtator.oncall.tabs.completion.CompletionTab;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorData;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorList;
import com.evtator.oncall.tabs.errors_sig_terms.Error_Sig_Switcher;
import com.evtator.oncall.tabs.forms.FormRecord;
import com.evtator.oncall.tabs.forms.FormsTab;
import com.evtator.oncall.tabs.parts.PartsTab;
import com.evtator.oncall.tabs.product_checklist.ChecklistItemToLaunch;
import com.evtator.oncall.tabs.replacementparts.ReplacementPartsTab;
import com.evtator.oncall.tabs.system.SystemTab;

import java.util.ArrayList;

public class JobValidationUnit {

    /**
     * Context, job id and the JobDBItem built from them in the constructor; every instance check
     * reads the job through these.
     */
    final Context _context;
    final long _lJobID;
    final JobDBItem _jobDB;

    public JobValidationUnit(Context context, long lJobID) {
        _context = context;
        _lJobID = lJobID;

        _jobDB = new JobDBItem(_context, _lJobID);
    }

    /**
     * Checks the constructor's job as the current job with an empty key, then each linked job
     * tagged false with its own key. The job whose number equals the current one is skipped.
     * Example: for job 5 with linked ids [5, 7], job 5 is checked once as current and job 7 once
     * as linked.
     */
    public ErrorList okToTakeCustomerSig() {
        JobsStore jobsStore = new JobsStore(_jobDB.getContext());
        ArrayList<Long> jobNumbers = jobsStore.getLinkedJobIds(_jobDB.getJobNo());

        ErrorList errorList = okToTakeCustomerSig(_jobDB, true, "");

        for (Long jobNo : jobNumbers) {
            if (jobNo.longValue() != _jobDB.getJobNo()) {
                JobDBItem jobDBItem = new JobDBItem(_context, jobNo);

                ErrorList linkedErrorList = okToTakeCustomerSig(jobDBItem, false, jobDBItem.getJobKey());

                errorList.addErrorsAndWarnings(linkedErrorList);
            }
        }

        return errorList;
    }

    public ErrorList okToCompleteCall() {
        JobsStore jobsStore = new JobsStore(_jobDB.getContext());
        ArrayList<Long> jobNumbers = jobsStore.getLinkedJobIds(_jobDB.getJobNo());

        // Unlike okToTakeCustomerSig(), the current job's entries carry its own job key here
        // rather than an empty one.
        ErrorList errorList = okToTakeCustomerSig(_jobDB, true, _jobDB.getJobKey());

        // The forced-signature settings come from configuration and decide whether a missing
        // customer or engineer signature blocks completion.
        boolean bForceCust = MBSDBHelper.getConfigBool(_jobDB.getContentResolver(), "Force_CustSig");
        boolean bForceEng = MBSDBHelper.getConfigBool(_jobDB.getContentResolver(), "Force_EngineerSig");

        // This error and the engineer one below are added after the customer-signature checks, so
        // they come last among the current job's entries.
        if (bForceCust && !_jobDB.isCustSigned()) {
            errorList.addError("A signature and name must be given before completion is allowed", Error_Sig_Switcher.class, ViewJob.JobTabs.CustomerSignature, true, "");
        }

        if (bForceEng && !_jobDB.isEngSigned()) {
            errorList.addError("An engineer signature and name must be given before completion is allowed", Error_Sig_Switcher.class, ViewJob.JobTabs.EngineerSignature, true, "");
        }

        for (Long jobNo : jobNumbers) {
            if (jobNo.longValue() != _jobDB.getJobNo()) {
                JobDBItem jobDBItem = new JobDBItem(_context, jobNo);

                ErrorList linkedErrorList = okToTakeCustomerSig(jobDBItem, false, jobDBItem.getJobKey());

                errorList.addErrorsAndWarnings(linkedErrorList);

                bForceCust = MBSDBHelper.getConfigBool(_jobDB.getContentResolver(), "Force_CustSig");
                bForceEng = MBSDBHelper.getConfigBool(_jobDB.getContentResolver(), "Force_EngineerSig");

                // A linked job's missing signatures are reported against that job's key, with
                // isCurrentJob false so the entry points away from the open job.
                if (bForceCust && !jobDBItem.isCustSigned()) {
                    errorList.addError("A signature and name must be given before completion is allowed", Error_Sig_Switcher.class, ViewJob.JobTabs.CustomerSignature, false, jobDBItem.getJobKey());
                }

                if (bForceEng && !jobDBItem.isEngSigned()) {
                    errorList.addError("An engineer signature and name must be given before completion is allowed", Error_Sig_Switcher.class, ViewJob.JobTabs.EngineerSignature, false, jobDBItem.getJobKey());
                }
            }
        }

        return errorList;
    }

    /**
     * Collects every check for one job into a fresh list. Blocking problems go in as errors and
     * ignorable ones as warnings. Each entry carries isCurrentJob and jobKey, so merged lists from
     * linked jobs stay distinguishable. Reads the job's own rows and the shared configuration
     * flags.
     */
    public static ErrorList okToTakeCustomerSig(JobDBItem _jobDB,
                                                boolean isCurrentJob, String jobKey) {
        ErrorList _listOfErrors = new ErrorList();

        Context context = _jobDB.getContext();

        String[] fields;
        boolean bFoundUncheckTextlessItem = false; //allow user to ignore .... warning
        boolean bFoundUncheckReqTextItem = false; //definitely not allowed error

        Cursor cursor = _jobDB.getChecklistRecords(new String[]{"JobChecklist.Checked", "JobChecklist.Text", "JobChecklist.TextRequired"}, MBSChecklist.ChecklistTypes.ctSystem);

        cursor.moveToFirst();

        // The loop stops once both kinds of problem have been found or the rows run out, so each
        // message appears at most once per job. Example: a first row that is unchecked, requires
        // text and has none sets both flags, and the loop ends after that row.
        for (; (!bFoundUncheckReqTextItem || !bFoundUncheckTextlessItem) && !cursor.isAfterLast(); cursor.moveToNext()) {
            boolean bChecked = MBSCursorHelper.getBoolean(cursor, "Checked");
            boolean bTextRequired = MBSCursorHelper.getBoolean(cursor, "TextRequired");
            // An item counts as having text only when Text is a non-empty string.
            boolean bTextExists = !MBSCursorHelper.getString(cursor, "Text").equals("");

            //add error for system...
            if (!bFoundUncheckReqTextItem && bTextRequired && !bTextExists) {
                _listOfErrors.addError("There are checklist items without required text.  Text is required prior to job completion/signature entry.", CheckList.class, ViewJob.JobTabs.Checklist, isCurrentJob, jobKey);

                bFoundUncheckReqTextItem = true;
            }

            //add warning for system...
            if (!bFoundUncheckTextlessItem && !bChecked && !bTextExists) {
                _listOfErrors.addWarning("Unchecked checklist items exist without text.", CheckList.class, ViewJob.JobTabs.Checklist, isCurrentJob, jobKey);

                bFoundUncheckTextlessItem = true;
            }
        }

        MBSCursorHelper.closeCursor(cursor);

        // Product checklist rows joined to their equipment. A null cursor skips the product checks
        // entirely.
        cursor = getSysEquipChecklistRecords("Check_RowID", "SysEquip_RowID", _jobDB);

        if (cursor != null) {

            boolean bFoundUncheckProduct = false; //allow user to ignore .... warning
            boolean bFoundReqTextForProduct = false; //definitely not allowed error

            cursor.moveToFirst();

            // Same early stop as the system checklist, but each entry also carries a
            // ChecklistItemToLaunch built from the first offending row, so the entry can lead to
            // that exact item.
            for (; (!bFoundUncheckProduct || !bFoundReqTextForProduct) && !cursor.isAfterLast(); cursor.moveToNext()) {

                String text = MBSCursorHelper.getString(cursor, "Comments");
                if (!bFoundUncheckProduct) {
                    // Warning case: the product item is unchecked and its Comments are empty.
                    if (!MBSCursorHelper.getBoolean(cursor, "Checked") && text.equals("")) {
                        bFoundUncheckProduct = true;

                        ChecklistItemToLaunch itemToLaunch = createChecklistitemToLaunch("Check_RowID", "SysEquip_RowID", cursor);

                        _listOfErrors.addErrorData(new ErrorData("Unchecked product checklist items exist without text.  Do you wish to proceed with the completion/signature entry?", ErrorData.ErrorType.WARNING, ViewJob.JobTabs.ProductChecklist,
                                itemToLaunch, isCurrentJob, jobKey));

                    }
                }

                if (!bFoundReqTextForProduct) {
                    boolean bTextRequired = MBSCursorHelper.getBoolean(cursor, "TextRequired");
                    // Error case: the item requires text and Comments are empty, whether or not it
                    // is checked.
                    if (bTextRequired) {
                        if (text.equals("")) {
                            bFoundReqTextForProduct = true;

                            ChecklistItemToLaunch itemToLaunch = createChecklistitemToLaunch("Check_RowID", "SysEquip_RowID", cursor);

                            _listOfErrors.addErrorData(new ErrorData("There are product checklist items without required text.  Text is required prior to job completion/signature entry.", ErrorData.ErrorType.ERROR, ViewJob.JobTabs.ProductChecklist,
                                    itemToLaunch, isCurrentJob, jobKey));
                        }
                    }
                }
            }


            MBSCursorHelper.closeCursor(cursor);
        }

        fields = new String[]{"_id", "Completed", "CompletionText"};

        // Selects this job's replacement parts that are not completed and whose CompletionText is
        // empty or null. Any matching row gives a single error, however many rows match.
        cursor = MBSDBHelper.fetchRecords(context.getContentResolver(), DataModule.SystemMaintReplacementParts.Uri, fields, "JobNumber = ? and (CompletionText = \"\" OR CompletionText IS NULL )and not Completed", new String[]{Long.toString(_jobDB.getJobNo())}, "ItemNo");

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                _listOfErrors.addError("Uncompleted replacement parts exist without text", ReplacementPartsTab.class, ViewJob.JobTabs.ReplacementParts, isCurrentJob, jobKey);
            }

            MBSCursorHelper.closeCursor(cursor);
        }

        fields = new String[]{"SystemDesc", "EngDesc", "StartDateTime", "EndDateTime", "CompleteOnlyIfFaults", "FaultGroup", "FaultCode"};

        cursor = MBSDBHelper.fetchJob(context.getContentResolver(), fields, _jobDB.getJobNo());

        String s = MBSCursorHelper.getString(cursor, "SystemDesc");

        // An empty SystemDesc is treated as no system selected.
        if (s.equals("")) {
            _listOfErrors.addError("A system has not been selected for this site.  A system is required prior to job completion/signature entry.", SystemTab.class, ViewJob.JobTabs.System, isCurrentJob, jobKey);
        }

        s = MBSCursorHelper.getString(cursor, "EngDesc");

        if (s.equals("")) {
            _listOfErrors.addError("There must be logged completion remarks before completion/signature entry  is allowed.", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
        }

        // Start and end times are checked separately for emptiness, and then compared with each
        // other and with the current time.
        MBSDateTime mbsdtStart = MBSCursorHelper.getDateTime(cursor, "StartDateTime");

        if (mbsdtStart.isEmpty()) {
            _listOfErrors.addError("There must a job start time before completion/signature entry is allowed.", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
        }

        MBSDateTime mbsdtEnd = MBSCursorHelper.getDateTime(cursor, "EndDateTime");

        if (mbsdtEnd.isEmpty()) {
            _listOfErrors.addError("There must a job end time before completion/signature entry  is allowed.", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
        }

        boolean bAllowCompleteInFuture = MBSDBHelper.getConfigBool(_jobDB.getContext().getContentResolver(), "Allow_FutureCompletion");

        // A future end time is an error only when the Allow_FutureCompletion setting is off. The
        // comparison is against the current time as returned by getNowRounded.
        if (mbsdtEnd.after(MBSDateTime.getNowRounded()) && !bAllowCompleteInFuture) {
            _listOfErrors.addError("The end date/time cannot be in the future.", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
        }

        if (mbsdtEnd.before(mbsdtStart)) {
            _listOfErrors.addError("Start Date/time cannot be after end date/time.", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
        }

        // Fault code and fault group are required only for jobs flagged CompleteOnlyIfFaults, and
        // each missing one adds its own error.
        boolean bCompleteOnlyIfFaults = MBSCursorHelper.getBoolean(cursor, "CompleteOnlyIfFaults");

        if (bCompleteOnlyIfFaults) {
            String sFaultCode = MBSCursorHelper.getString(cursor, "FaultCode");
            String sFaultGroup = MBSCursorHelper.getString(cursor, "FaultGroup");

            if (sFaultCode.equals("")) {
                _listOfErrors.addError("There must be a fault code before completion is allowed.", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
            }

            if (sFaultGroup.equals("")) {
                _listOfErrors.addError("There must be a fault group before completion is allowed", CompletionTab.class, ViewJob.JobTabs.Completion, isCurrentJob, jobKey);
            }
        }

        boolean bEnableSecurityFields = MBSDBHelper.getConfigBool(_jobDB.getContext().getContentResolver(), "Enable_SecurityFields");

        // The parts cursor is queried every time, but its count matters only when
        // Enable_SecurityFields is on; then zero parts gives a warning.
        Cursor cursor2 = _jobDB.getChildRecords(PartsusedContentProvider.JOBNUMBER_FIELD_CONTENT_URI, new String[]{"ProductCode"});
        if (bEnableSecurityFields && cursor2.getCount() == 0) {
            _listOfErrors.addWarning("This job has no associated parts.", PartsTab.class, ViewJob.JobTabs.Parts, isCurrentJob, jobKey);
        }
        MBSCursorHelper.closeCursor(cursor2);

        // Mandatory form fields that are not filled in come back as at most one error and are
        // merged into this job's list.
        _listOfErrors.addErrorsAndWarnings(checkOnCallForms(_jobDB, isCurrentJob, jobKey));


        //check for on call form fields without data
        Uri uri = OnCallFormFieldsForJobContentProvider.URIS.JOBID_URI.buildUpon().appendPath(Long.toString(_jobDB.getJobNo())).build();
        // The form-field URI carries the job number as its last path segment. Rows whose qualified
        // DATA column is null or an empty string match the criterion below.
        String fieldToCheckForValue = TableOnCallFormFields.Fields.qualifyDATA();
        String warningCriterium = fieldToCheckForValue + " is null OR " + fieldToCheckForValue + " = \"\"";


        ContentResolver cr = _jobDB.getContentResolver();
        cursor2 = cr.query(uri, null, warningCriterium, null, null);

        // One warning covers all unfilled form fields, whatever their count.
        if (cursor2.getCount() > 0) {
            _listOfErrors.addWarning("Uncompleted Form Fields Exist.", FormsTab.class, ViewJob.JobTabs.Forms, isCurrentJob, jobKey);
        }

        MBSCursorHelper.closeCursor(cursor2);

        // The job cursor is closed only here because the time, fault and system checks above all
        // read from it.
        MBSCursorHelper.closeCursor(cursor);

        return _listOfErrors;
    }

    /**
     * Walks this job's form fields and stops at the first error, so the returned list holds at
     * most one error. Only mandatory fields are checked.
     */
    private static ErrorList checkOnCallForms(JobDBItem jobDB,
                                              boolean isCurrentJob, String jobKey) {
        ErrorList onCallErrors = new ErrorList();

        Cursor cursor2 = jobDB.getChildRecords(OnCallFormFieldsForJobContentProvider.URIS.JOBID_URI, null);

        cursor2.moveToFirst();

        while (!cursor2.isAfterLast() && !onCallErrors.hasErrors()) {
            String data;
            boolean mandatory = MBSCursorHelper.getBoolean(cursor2, "Mandatory");
            if (mandatory) {
                // The record type decides what counts as filled: a checkbox needs the value True
                // in any letter case, and any other type needs Data that is non-empty after
                // trimming, so a value of only spaces counts as empty.
                int recordType = FormRecord.RecordType.getRecordType(MBSCursorHelper.getString(cursor2, "DataType"));

                //fields of this type are filled in when their data is "True"
                if (recordType == FormRecord.RecordType.rtCheckbox) {
                    data = MBSCursorHelper.getString(cursor2, "Data");
                    if (!data.equalsIgnoreCase("True")) {
                        onCallErrors.addError("There are mandatory form fields which have not been filled in", FormsTab.class, ViewJob.JobTabs.Forms, isCurrentJob, jobKey);
                    }
                } else {
                    data = MBSCursorHelper.getString(cursor2, "Data").trim();
                    if (data.equals("")) {
                        onCallErrors.addError("There are mandatory form fields which have not been filled in", FormsTab.class, ViewJob.JobTabs.Forms, isCurrentJob, jobKey);
                    }
                }
            }

            cursor2.moveToNext();
        }
        MBSCursorHelper.closeCursor(cursor2);
        return onCallErrors;
    }

    /**
     * Runs the same unfilled-form-field query as the static check, but for the constructor's job
     * id and context. It adds the warning to the caller's list instead of returning a new one.
     */
    public void checkForFormErrors(ErrorList errorList, boolean isCurrentJob, String jobKey) {
        Uri uri = OnCallFormFieldsForJobContentProvider.URIS.JOBID_URI.buildUpon().appendPath(Long.toString(_lJobID)).build();
        String fieldToCheckForValue = TableOnCallFormFields.Fields.qualifyDATA();
        String warningCriterium = fieldToCheckForValue + " is null OR " + fieldToCheckForValue + " = \"\"";

        ContentResolver cr = _context.getContentResolver();
        Cursor cursor2 = cr.query(uri, null, warningCriterium, null, null);

        if (cursor2.getCount() > 0) {
            errorList.addWarning("Uncompleted Form Fields Exist.", FormsTab.class, ViewJob.JobTabs.Forms, isCurrentJob, jobKey);
        }
        MBSCursorHelper.closeCursor(cursor2);
    }

    /**
     * Builds a raw SQL join of SystemEquipment and SystemEquipProdChecklist, matched on JobNumber
     * and EquipNumber and filtered to the job number bound as the only argument. The two _id
     * columns are aliased to the given names so createChecklistitemToLaunch can read them back.
     * The sort by equipment number, product code, item number and sequence decides which offending
     * row is reported first.
     */
    static private Cursor getSysEquipChecklistRecords(String uniqueChecklistField, String uniqueSysEquipField,
                                                      JobDBItem parent) {
        String[] projection = new String[]{
                "SystemEquipProdChecklist._id as " + uniqueChecklistField,
                "SystemEquipment._id as " + uniqueSysEquipField,
                "SystemEquipProdChecklist.Checked",
                "SystemEquipProdChecklist.ChecklistCode",
                "SystemEquipProdChecklist.TextRequired",
                "SystemEquipProdChecklist.Comments",
                "SystemEquipProdChecklist.EquipNumber",
                "SystemEquipProdChecklist.ItemNo"};

        String sortorder = "SystemEquipProdChecklist.EquipNumber, SystemEquipProdChecklist.ProductCode, SystemEquipProdChecklist.ItemNo, SystemEquipProdChecklist.Sequence";

        String where = "SystemEquipProdChecklist.JobNumber = ?  and (SystemEquipProdChecklist.JobNumber = SystemEquipment.JobNumber and SystemEquipProdChecklist.EquipNumber = SystemEquipment.EquipNumber)";

        String rawQuery = SQLiteQueryBuilder.buildQueryString(false, "SystemEquipment, SystemEquipProdChecklist", projection, where, null, null, sortorder, null);

        String[] selectionArgs = new String[]{Long.toString(parent.getJobNo())};

        return MBSDBHelper.executeSQL(rawQuery, selectionArgs, parent.getContext());
    }

    /**
     * Reads the aliased equipment and checklist ids and the ItemNo from the cursor's current row.
     * The cursor must therefore still be on the offending row when this is called.
     */
    private static ChecklistItemToLaunch createChecklistitemToLaunch(String uniqueChecklistField, String uniqueSysEquipField,
                                                                     Cursor cursor) {
        long lngSysEquipID = MBSCursorHelper.getLong(cursor, uniqueSysEquipField);//SysEquipID
        long lngProdChecklistID = MBSCursorHelper.getLong(cursor, uniqueChecklistField);//SysEquipProdChecklist ID
        long lngItemNo = MBSCursorHelper.getLong(cursor, "ItemNo"); //itemno

        return new ChecklistItemToLaunch(lngSysEquipID, lngProdChecklistID, lngItemNo);
    }

    /**
     * Checks only the constructor's job, against the risk-assessment checklist. Here any unchecked
     * item is an error whether or not it has text, and a required-text item without text is a
     * second error; each message is added at most once.
     */
    public ErrorList okToTakeRiskSignature() {
        ErrorList errors = new ErrorList();
        String[] fields;
        Cursor cursor;
        boolean bFoundUncheckTextlessItem = false; //any unchecked item is an error
        boolean bFoundUncheckReqTextItem = false; //definitely not allowed error

        fields = new String[]{"JobChecklist.Checked", "JobChecklist.Text", "JobChecklist.TextRequired"};

        cursor = _jobDB.getChecklistRecords(fields, MBSChecklist.ChecklistTypes.ctRiskAssessment);

        cursor.moveToFirst();

        for (; (!bFoundUncheckReqTextItem || !bFoundUncheckTextlessItem) && !cursor.isAfterLast(); cursor.moveToNext()) {
            boolean bChecked = MBSCursorHelper.getBoolean(cursor, "Checked");
            boolean bTextRequired = MBSCursorHelper.getBoolean(cursor, "TextRequired");
            boolean bTextExists = !MBSCursorHelper.getString(cursor, "Text").equals("");

            //add error for system...
            if (!bFoundUncheckReqTextItem && bTextRequired && !bTextExists) {
                errors.addError("There are checklist items without required text.  Text is required prior to risk assessment signature entry.", CheckList.class, ViewRiskAssessment.RiskAssessmentTabs.Checklist, true, "");

                bFoundUncheckReqTextItem = true;
            }

            //add error for system...
            if (!bFoundUncheckTextlessItem && !bChecked) {
                errors.addError("All risk assessment checklist items must be checked before risk assessment signature entry.", CheckList.class, ViewRiskAssessment.RiskAssessmentTabs.Checklist, true, "");

                bFoundUncheckTextlessItem = true;
            }
        }

        MBSCursorHelper.closeCursor(cursor);

        return errors;
    }

    /**
     * An engineer signature requires the customer to have signed first. Only the constructor's job
     * is checked, not linked jobs.
     */
    public ErrorList okToTakeEngineerSignature() {
        ErrorList errorList = new ErrorList();

        if (!_jobDB.isCustSigned()) {
            errorList.addError("The customer must sign before an engineer signature is allowed.", Error_Sig_Switcher.class, ViewJob.JobTabs.CustomerSignature, true, "");
        }

        return errorList;
    }
}
