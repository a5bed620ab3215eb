/*
 * Reads and writes field-service jobs and their checklists in the local SQLite store, one SQL
 * statement per call through MBSDBHelper.executeSQL with the Context held by the store. Jobs that
 * share a non-zero JOBLINKID form a linked group; getLinkedJobsByRowId finds that group from any
 * member's row id, and most copy methods build on it through getLinkedJobIds, pushing a column's
 * value from one source row onto the other members. Checklist rows in JobChecklist join
 * ChecklistItems on the checklist code, and the type "R" selects risk-assessment items. Methods
 * that open a cursor themselves close it before returning; methods that return a Cursor leave
 * closing it to the caller. Job and JobCheckListItem are the plain value objects that rows are
 * mapped into.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;

import java.util.ArrayList;

public class JobsStore {

    /**
     * Passed to every executeSQL call; the store keeps no other state, so every method queries the
     * database afresh and sees the latest writes of the others.
     */
    Context _context;

    public JobsStore(Context context) {
        super();
        this._context = context;
    }

    /**
     * Builds the query with the link id inlined as an integer literal and passes an empty argument
     * array; unlike getLinkedJobsByRowId it does not exclude link id 0, so passing 0 selects every
     * row whose JOBLINKID is 0. The caller owns and must close the returned cursor.
     */
    public Cursor getLinkedJobs(int jobLinkId) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, "jobs",
                new String[]{"SystemDesc", "JobDesc", "CallNumber", "CallActionNumber", "State"},
                "JOBLINKID = " + Integer.toString(jobLinkId), null, null, null, null);

        return MBSDBHelper.executeSQL(sql, new String[]{}, _context);
    }

    public Cursor findJobs(String search) {
        // search must be non-null because compareTo is called on it. An empty search returns every
        // job with positive call and action numbers, newest StartDateTime first; otherwise SiteId
        // must start with the text while the other nine columns need only contain it, so "AB"
        // binds "AB%" once and "%AB%" nine times, and any % or _ typed by the user acts as a LIKE
        // wildcard.
        if (search.compareTo("") == 0)
            return MBSDBHelper.executeSQL("SELECT * " +
                            " FROM JOBS " +
                            " WHERE  CallNumber > 0 AND CallActionNumber > 0" +
                            " ORDER BY StartDateTime Desc",
                    new String[]{}, _context);
        else
            return MBSDBHelper.executeSQL("SELECT * " +
                            " FROM JOBS " +
                            " WHERE  CallNumber > 0 AND CallActionNumber > 0" +
                            " AND " +
                            " (SiteId Like ? " +
                            " OR Name Like ? " +
                            " OR JobDesc Like ? " +
                            " OR SystemDesc Like ? " +
                            " OR RouteDescription Like ? " +
                            " OR Address1 Like ? " +
                            " OR Address2 Like ? " +
                            " OR Address3 Like ? " +
                            " OR Address4 Like ? " +
                            " OR PostCode LIKE ?" +
                            ") ORDER BY StartDateTime Desc",

                    new String[]{search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%",
                            "%" + search + "%"}, _context);
    }

    /**
     * The subquery reads the JOBLINKID of the given row, and the outer query returns every row
     * sharing it, the given row included. When that link id is 0 or null the extra conditions make
     * the result empty, so an unlinked job yields no rows rather than all unlinked jobs.
     */
    public Cursor getLinkedJobsByRowId(long rowId) {
        return MBSDBHelper.executeSQL("SELECT SystemDesc, JobDesc, CallNumber, CallActionNumber, JOBLINKID, _id, State " +
                " FROM JOBS " +
                " WHERE JOBLINKID =" +
                " (SELECT PrimaryJob.JOBLINKID FROM Jobs AS PrimaryJob WHERE PrimaryJob._id = ?)" +
                " AND JOBLINKID != 0 AND JOBLINKID IS NOT NULL " +
                " ", new String[]{Long.toString(rowId)}, _context);
    }

    /**
     * Collects the _id of each row in the linked group; the list contains rowId itself when the
     * job is linked and is empty when it is not, which callers below rely on.
     */
    public ArrayList<Long> getLinkedJobIds(long rowId) {
        Cursor c = getLinkedJobsByRowId(rowId);
        ArrayList<Long> rowIds = new ArrayList<Long>();
        if (c.moveToFirst()) {
            do {
                rowIds.add(MBSCursorHelper.getLong(c, "_id"));
            } while (c.moveToNext());
        }
        // The cursor is closed here because only the ids leave this method.
        c.close();
        return rowIds;
    }


    /**
     * Starts from the job's own risk-assessment items, then appends those of each other group
     * member; the self check stops the job's own items from being added twice, since the linked id
     * list includes it. An unlinked job returns just its own items.
     */
    public ArrayList<JobCheckListItem> GetAllCheckListItems(long jobId) {
        ArrayList<JobCheckListItem> checklistitems = getCheckList(jobId, "R");
        ArrayList<Long> linkedJobs = getLinkedJobIds(jobId);
        for (Long linkedJobId : linkedJobs) {
            // Long is unboxed here, so this compares values rather than object identity.
            if (linkedJobId != jobId)
                checklistitems.addAll(getCheckList(linkedJobId, "R"));
        }
        return checklistitems;
    }

    /**
     * Copies the current cursor row into a new Job; the cursor must already be positioned on a
     * row. CallNumber and CallActionNumber fill both the CallNo/CallActionNo and
     * CallNumber/CallActionNumber pairs, and Name fills both SiteName and Name.
     */
    private Job map(Cursor c) {
        Job j = new Job();
        j.CallNo = MBSCursorHelper.getInt(c, "CallNumber");
        j.CallActionNo = MBSCursorHelper.getInt(c, "CallActionNumber");
        j.RowId = MBSCursorHelper.getLong(c, "_id");
        j.JobLinkId = MBSCursorHelper.getInt(c, "JOBLINKID");
        j.State = MBSCursorHelper.getInt(c, "State");

        j.TravelTime = MBSCursorHelper.getDateTime(c, "TravelTime");
        j.SiteName = MBSCursorHelper.getString(c, "Name");
        j.SiteID = MBSCursorHelper.getString(c, "SiteID");

        j.CallNumber = MBSCursorHelper.getInt(c, "CallNumber");
        j.CallActionNumber = MBSCursorHelper.getInt(c, "CallActionNumber");
        j.StartDateTime = MBSCursorHelper.getDateTime(c, "StartDateTime");
        j.EndDateTime = MBSCursorHelper.getDateTime(c, "EndDateTime");
        j.Name = MBSCursorHelper.getString(c, "Name");
        j.Address1 = MBSCursorHelper.getString(c, "Address1");
        j.Address2 = MBSCursorHelper.getString(c, "Address2");
        j.Address3 = MBSCursorHelper.getString(c, "Address3");
        j.Address4 = MBSCursorHelper.getString(c, "Address4");
        j.Postcode = MBSCursorHelper.getString(c, "Postcode");
        j.SystemNo = MBSCursorHelper.getString(c, "SystemNo");
        // Miles uses the overload taking a fallback value, 0L here.
        j.Miles = MBSCursorHelper.getLong(c, "Miles", 0L);
        j.EngDesc = MBSCursorHelper.getString(c, "EngDesc");
        j.EngineerCode = MBSCursorHelper.getString(c, "EngineerCode");
        j.AdditionalComments = MBSCursorHelper.getString(c, "AdditionalComments");
        j.UID = MBSCursorHelper.getString(c, "UID");
        j.JobDesc = MBSCursorHelper.getString(c, "JobDesc");
        j.LoggedDateTime = MBSCursorHelper.getDateTime(c, "LoggedDateTime");
        j.ReasonForCallCode = MBSCursorHelper.getString(c, "ReasonForCallCode");
        j.RiskAssessSignedDateTime = MBSCursorHelper.getDateTime(c, "RiskAssessSignedDateTime");
        j.OnCompleteDateTime = MBSCursorHelper.getDateTime(c, "OnCompleteDateTime");
        j.OnCompleteLatitude = MBSCursorHelper.getDouble(c, "OnCompleteLatitude");
        j.OnCompleteLongitude = MBSCursorHelper.getDouble(c, "OnCompleteLongitude");
        j.OnRouteDateTimeLocation = MBSCursorHelper.getDateTime(c, "OnRouteDateTimeLocation");
        j.OnRouteLatitude = MBSCursorHelper.getDouble(c, "OnRouteLatitude");
        j.OnRouteLongitude = MBSCursorHelper.getDouble(c, "OnRouteLongitude");
        j.OnSiteDateTime = MBSCursorHelper.getDateTime(c, "OnSiteDateTime");
        j.OnSiteLatitude = MBSCursorHelper.getDouble(c, "OnSiteLatitude");
        j.OnSiteLongitude = MBSCursorHelper.getDouble(c, "OnSiteLongitude");
        j.CallType = MBSCursorHelper.getString(c, "CallType");
        j.JotFormCount = MBSCursorHelper.getInt(c, "JotFormCount");
        return j;
    }

    /**
     * Overwrites the no-access columns of the row whose _id is job.RowId. Times are bound as the
     * long from toDBStorageVal, so TravelTime, StartDateTime, EndDateTime and OnCompleteDateTime
     * must all be non-null or the call throws before any SQL runs.
     */
    public void updateNoAccessFields(Job job) {
        MBSDBHelper.executeSQL("UPDATE JOBS " +
                        " SET TravelTime = ? " +
                        ", EngDesc = ? " +
                        ", State = ? " +
                        ", StartDateTime = ? " +
                        ", EndDateTime = ? " +
                        ", OnCompleteDateTime = ? " +
                        ", OnCompleteLatitude = ? " +
                        ", OnCompleteLongitude = ? " +
                        ", JOBLINKID = ? " +
                        " WHERE _id = ?",
                new String[]{
                        Long.toString(job.TravelTime.toDBStorageVal()),
                        job.EngDesc,
                        Long.toString(job.State),
                        Long.toString(job.StartDateTime.toDBStorageVal()),
                        Long.toString(job.EndDateTime.toDBStorageVal()),
                        Long.toString(job.OnCompleteDateTime.toDBStorageVal()),
                        Double.toString(job.OnCompleteLatitude),
                        Double.toString(job.OnCompleteLongitude),
                        Integer.toString(job.JobLinkId),
                        Long.toString(job.RowId)
                },
                _context);

    }

    /**
     * Maps each row of the linked group, the given row included, into a Job; an unlinked job gives
     * an empty list, not a list holding itself.
     */
    public ArrayList<Job> getJobs(long rowId) {

        Cursor c = getLinkedJobsByRowId(rowId);

        ArrayList<Job> jobs = new ArrayList<Job>();

        if (c.moveToFirst())
            do {
                Job item = map(c);
                jobs.add(item);
            } while (c.moveToNext());
        c.close();
        return jobs;
    }

    /**
     * Same lookup as getJob(long) but hands back the open cursor, which the caller must close.
     */
    public Cursor getJobCursor(long rowId) {
        return MBSDBHelper.executeSQL("SELECT * " +
                " FROM JOBS" +
                " WHERE _id = ?", new String[]{Long.toString(rowId)}, _context);
    }

    public Job getJob(long rowId) {
        Cursor c = MBSDBHelper.executeSQL("SELECT * " +
                " FROM JOBS" +
                " WHERE _id = ?", new String[]{Long.toString(rowId)}, _context);

        Job job = null;
        // The result stays null when no row has this _id.
        if (c.moveToFirst() && !c.isAfterLast())
            job = map(c);
        c.close();
        return job;
    }

    /**
     * Looks a job up by its call and action numbers; if several rows match, the first one the
     * cursor returns is mapped, and null is returned when none match.
     */
    public Job getJob(long callNumber, long callActionNumber) {
        Cursor c = MBSDBHelper.executeSQL("SELECT * " +
                        " FROM JOBS" +
                        " WHERE CallNumber = ? AND CallActionNumber = ?",
                new String[]{Long.toString(callNumber), Long.toString(callActionNumber)}, _context);

        Job job = null;
        if (c.moveToFirst())
            job = map(c);
        c.close();
        return job;
    }

    /**
     * Counts the job's checklist rows whose checklist code has type "R"; JobChecklist.JobNumber
     * holds the job's row id. A job with no such rows, or a query returning no row, gives false.
     */
    public boolean hasRiskAssessment(long jobRowId) {
        Cursor c = MBSDBHelper.executeSQL("SELECT count(*) AS RiskAssessmentCount " +
                " FROM ChecklistItems, JobChecklist " +
                " WHERE ChecklistItems.ChecklistCode = JobChecklist.CheckListCode " +
                " AND JobChecklist.JobNumber = ? " +
                " AND ChecklistItems.ChecklistCodeType = ?",
                new String[]{Long.toString(jobRowId), "R"}, _context);

        boolean result = false;
        if (c.moveToFirst()) {
            result = MBSCursorHelper.getInt(c, "RiskAssessmentCount") > 0;
        }
        c.close();
        return result;
    }


    /**
     * An unlinked job gives an empty id list, so its own id is added to check it alone; a linked
     * job's list already includes it. An item is outstanding when it is unchecked, or when it
     * needs text and its Text is empty; the first outstanding item ends the search with true. For
     * example, a checked item with TextRequired set and Text "" counts as outstanding.
     */
    public boolean anyOutstandingRiskAssessments(long jobRowId) {
        ArrayList<Long> jobIds = getLinkedJobIds(jobRowId);
        if (jobIds.size() == 0)
            jobIds.add(new Long(jobRowId));
        int count = 0;
        for (long id : jobIds) {
            Cursor c = MBSDBHelper.executeSQL("SELECT Checked, TextRequired, Text " +
                    " FROM ChecklistItems, JobChecklist " +
                    " WHERE ChecklistItems.ChecklistCode = JobChecklist.CheckListCode " +
                    " AND JobChecklist.JobNumber = ? " +
                    " AND ChecklistItems.ChecklistCodeType = ?",
                    new String[]{Long.toString(id), "R"}, _context);

            if (c.moveToFirst()) {
                do {
                    if (!MBSCursorHelper.getBoolean(c, "Checked") || (MBSCursorHelper.getBoolean(c, "TextRequired") && MBSCursorHelper.getString(c, "Text").equals(""))) {
                        count++;
                    }

                    // Any match closes the cursor before returning, since the loop and the close
                    // below are skipped.
                    if (count > 0) {
                        c.close();
                        return true;
                    }

                } while (c.moveToNext());
            }
            c.close();

        }
        return false;
    }

    /**
     * Copies the risk-assessment signature and its timestamp from rowId onto the other group
     * members, but only onto those that have at least one risk-assessment checklist item.
     */
    public void copyRASignatureToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;

            if (hasRiskAssessment(linkedRowId)) {
                copySignatureToLinkedJobs("RiskAssessSignature", "RiskAssessSignedDateTime", rowId, linkedRowId);
            }

        }
    }

    /**
     * Copies the engineer signature and its timestamp from rowId onto every other member of the
     * group, with no checklist condition.
     */
    public void copyEngineerSignatureToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;

            copySignatureToLinkedJobs("EngineerSignature", "EngineerSignedDateTime", rowId, linkedRowId);

        }
    }

    /**
     * Copies the customer signature and its timestamp from rowId onto every other member of the
     * group.
     */
    public void copyCustomerSignatureToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;

            copySignatureToLinkedJobs("Signature", "SignedDateTime", rowId, linkedRowId);

        }
    }

    /**
     * The two column names are concatenated into the SQL text, so they must be real JOBS column
     * names; only the row ids are bound. The source id is bound twice, once for each subquery.
     */
    private void copySignatureToLinkedJobs(String signatureColumnName, String signatureDateTimeColumnName, long sourceRowId, long targetRowId) {
        // Copying a row onto itself would change nothing, so the statement is skipped.
        if (sourceRowId == targetRowId)
            return;
        MBSDBHelper.executeSQL("UPDATE JOBS " +
                        " SET " + signatureColumnName + " = (SELECT PrimaryJob." + signatureColumnName + " FROM JOBS AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                        " " + signatureDateTimeColumnName + " = (SELECT PrimaryJob." + signatureDateTimeColumnName + " FROM JOBS AS PrimaryJob WHERE PrimaryJob._id = ?) " +
                        " WHERE _id = ?",
                new String[]{
                        Long.toString(sourceRowId),
                        Long.toString(sourceRowId),
                        Long.toString(targetRowId)
                },
                _context);
    }

    /**
     * Stores the form count for a single job row without touching its linked jobs.
     */
    public void updateJotFormCount(long rowId, int jotFormCount) {
        MBSDBHelper.executeSQL("UPDATE JOBS" +
                        " SET JotFormCount = ?" +
                        " WHERE _id = ?",
                new String[]{Integer.toString(jotFormCount), Long.toString(rowId)},
                _context);

    }


    /**
     * Each other group member receives the BusinessTermsAccepted value currently stored on rowId.
     */
    public void copyBusinessTermsToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;
            MBSDBHelper.executeSQL("UPDATE jobs " +
                            " SET BusinessTermsAccepted = " +
                            " (SELECT PrimaryJob.BusinessTermsAccepted FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?)" +
                            " WHERE _id = ?",
                    new String[]{
                            Long.toString(rowId),
                            Long.toString(linkedRowId)
                    },
                    _context);
        }
    }

    /**
     * Each other group member receives the EngineerRating value currently stored on rowId.
     */
    public void copyEngineerRatingsToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;
            MBSDBHelper.executeSQL("UPDATE jobs " +
                            " SET EngineerRating  = " +
                            " (SELECT PrimaryJob.EngineerRating FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ? )" +
                            " WHERE _id = ?",
                    new String[]{
                            Long.toString(rowId),
                            Long.toString(linkedRowId)
                    },
                    _context);
        }

    }


    /**
     * Counts all rows in jobs, including unlinked ones and ones with zero call numbers.
     */
    public int countJobs() {
        Cursor c = MBSDBHelper.executeSQL("SELECT count(*) AS totaljobs FROM jobs ",
                new String[]{}, _context);
        // If the count query yields no row, this preset value is returned instead of a count.
        int result = 9999999;
        if (c.moveToFirst()) {
            result = MBSCursorHelper.getInt(c, "totaljobs");

        }
        c.close();
        return result;
    }

    /**
     * Each other group member receives the SignatureName stored on rowId.
     */
    public void copyCustomerSignatureNameToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;
            MBSDBHelper.executeSQL("UPDATE jobs " +
                            " SET SignatureName = (SELECT PrimaryJob.SignatureName FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?) " +
                            " WHERE _id = ? ",
                    new String[]{
                            Long.toString(rowId),
                            Long.toString(linkedRowId)
                    },
                    _context);
        }

    }

    /**
     * Each other group member receives the RiskAssessSignatureName stored on rowId.
     */
    public void copyRASignatureNameToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;
            MBSDBHelper.executeSQL("UPDATE jobs " +
                            " SET RiskAssessSignatureName = (SELECT PrimaryJob.RiskAssessSignatureName FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?) " +
                            " WHERE _id = ? ",
                    new String[]{
                            Long.toString(rowId),
                            Long.toString(linkedRowId)
                    },
                    _context);
        }
    }

    /**
     * Each other group member receives the EngineerSignatureName stored on rowId.
     */
    public void copyEngineerSignatureNameToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);
        for (Long linkedRowId : linkedJobs) {
            if (linkedRowId == rowId) continue;
            MBSDBHelper.executeSQL("UPDATE jobs " +
                            " SET EngineerSignatureName = (SELECT PrimaryJob.EngineerSignatureName FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?) " +
                            " WHERE _id = ? ",
                    new String[]{
                            Long.toString(rowId),
                            Long.toString(linkedRowId)
                    },
                    _context);
        }
    }

    /**
     * Copies ten completion columns from rowId onto every group member. There is no self check
     * here, so rowId is written with its own values, which leaves it unchanged; an unlinked job
     * updates nothing.
     */
    public void copyCompletionValuesToLinkedJobs(long rowId) {
        ArrayList<Long> linkedJobs = getLinkedJobIds(rowId);

        // Each subquery binds rowId, so the first ten arguments are all rowId and the eleventh is
        // the target row.
        for (Long linkedRowId : linkedJobs) {
            MBSDBHelper.executeSQL("UPDATE jobs " +
                            " SET StartDateTime = (SELECT PrimaryJob.StartDateTime FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " EndDateTime = (SELECT PrimaryJob.EndDateTime FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " TravelTime = (SELECT PrimaryJob.TravelTime FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " Miles = (SELECT PrimaryJob.Miles FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " FaultGroup = (SELECT PrimaryJob.FaultGroup FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " FaultCode = (SELECT PrimaryJob.FaultCode FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " Policed_YNU = (SELECT PrimaryJob.Policed_YNU FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " DocketNo = (SELECT PrimaryJob.DocketNo FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " EngDesc = (SELECT PrimaryJob.EngDesc FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?), " +
                            " ChargeableCall = (SELECT PrimaryJob.ChargeableCall FROM jobs AS PrimaryJob WHERE PrimaryJob._id = ?) " +
                            " WHERE _id = ? ",
                    new String[]{
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(rowId),
                            Long.toString(linkedRowId)
                    },
                    _context);
        }
    }

    /**
     * Joins the job's checklist rows to their item definitions and keeps only the given type, such
     * as "R". Each row becomes a JobCheckListItem that carries the item description from
     * ChecklistItems; an empty list means no matching rows.
     */
    public ArrayList<JobCheckListItem> getCheckList(long jobRowId, String checkListType) {
        ArrayList<JobCheckListItem> items = new ArrayList<JobCheckListItem>();
        Cursor c = MBSDBHelper.executeSQL("SELECT JobChecklist.*, ChecklistItems.description " +
                        " FROM JobChecklist, ChecklistItems " +
                        " WHERE " +
                        " ChecklistItems.ChecklistCode = JobChecklist.CheckListCode " +
                        " AND " +
                        " JobNumber = ?" +
                        " AND ChecklistItems.ChecklistCodeType = ? ",
                new String[]{
                        Long.toString(jobRowId),
                        checkListType
                },
                _context);
        // moveToFirst guards the do-while loop, so an empty cursor adds nothing.
        if (c.moveToFirst())
            do {
                JobCheckListItem item = new JobCheckListItem();
                item.set_Id(MBSCursorHelper.getLong(c, "_id"));
                item.setJobNumber(MBSCursorHelper.getLong(c, "JobNumber"));
                item.setCheckListNumber(MBSCursorHelper.getInt(c, "CheckListNumber"));
                item.setCheckListCode(MBSCursorHelper.getString(c, "CheckListCode"));
                item.setText(MBSCursorHelper.getString(c, "Text"));
                item.setTextRequired(MBSCursorHelper.getBoolean(c, "TextRequired"));
                item.setChecked(MBSCursorHelper.getBoolean(c, "Checked"));
                item.setChecklistCodeType(MBSCursorHelper.getString(c, "ChecklistCodeType"));
                item.setDateChecked(MBSCursorHelper.getDateTime(c, "DateChecked"));
                item.setDescription(MBSCursorHelper.getString(c, "Description"));
                items.add(item);
            } while (c.moveToNext());
        c.close();
        return items;
    }

    /**
     * Returns the same count as getCheckList(...).size() without building the items; a missing
     * result row counts as 0.
     */
    public int getChecklistCount(long jobRowId, String checkListType) {
        Cursor c = MBSDBHelper.executeSQL("SELECT count(*) AS CheckListCount " +
                        " FROM JobChecklist, ChecklistItems " +
                        " WHERE ChecklistItems.ChecklistCode = JobChecklist.CheckListCode " +
                        " AND JobChecklist.JobNumber = ? " +
                        " AND ChecklistItems.ChecklistCodeType = ?",
                new String[]{
                        Long.toString(jobRowId),
                        checkListType
                },
                _context);

        int count;
        if (c.moveToFirst())
            count = MBSCursorHelper.getInt(c, "CheckListCount");
        else
            count = 0;
        c.close();
        return count;
    }

    /**
     * Both ids are JobChecklist _id values, not job ids. DateChecked and Checked are copied from
     * the primary checklist row onto the target only when both rows carry the same CheckListCode;
     * for example, copying code A onto a row holding code B updates nothing.
     */
    public void copyCheckListValuesToLinkedCheckList(long primaryRowId, long linkedJobRowId) {
        if (primaryRowId == linkedJobRowId)
            return;
        // The primary id is bound three times: for the two value subqueries and for the code
        // comparison.
        MBSDBHelper.executeSQL(
                "UPDATE JobChecklist " +
                        " SET DateChecked = (SELECT PrimaryJobCheckListItems.DateChecked FROM JobChecklist AS PrimaryJobCheckListItems WHERE PrimaryJobCheckListItems._id = ?) " +
                        " , Checked = (SELECT PrimaryJobCheckListItems.Checked FROM JobChecklist AS PrimaryJobCheckListItems WHERE PrimaryJobCheckListItems._id = ?) " +
                        " WHERE _id = ? " +
                        " AND CheckListCode = (SELECT CheckListCode FROM JobChecklist WHERE _id = ?)" +
                        "",
                new String[]{
                        Long.toString(primaryRowId),
                        Long.toString(primaryRowId),
                        Long.toString(linkedJobRowId),
                        Long.toString(primaryRowId)
                },
                _context
        );
    }

    /**
     * This overload writes the given values straight into one checklist row. checked is stored as
     * 1 or 0 and the timestamp as its DB storage long, so timeStamp must be non-null.
     */
    public void copyCheckListValuesToLinkedCheckList(boolean checked, String text, MBSDateTime timeStamp, long CheckListRowId) {
        MBSDBHelper.executeSQL(
                "UPDATE JobChecklist " +
                        " SET DateChecked = ? " +
                        " , Checked = ? " +
                        " , Text = ? " +
                        " WHERE _id = ? ",
                new String[]{
                        Long.toString(timeStamp.toDBStorageVal()),
                        Integer.toString(checked == true ? 1 : 0),
                        text,
                        Long.toString(CheckListRowId),
                },
                _context
        );
    }

    /**
     * Copies only the Text remark between two checklist rows, under the same matching-code
     * condition as the DateChecked and Checked copy above.
     */
    public void copyCheckListRemarksToLinkedCheckList(long primaryRowId, long linkedJobRowId) {
        if (primaryRowId == linkedJobRowId)
            return;
        MBSDBHelper.executeSQL(
                "UPDATE JobChecklist " +
                        " SET Text = (SELECT PrimaryJobCheckListItems.Text FROM JobChecklist AS PrimaryJobCheckListItems WHERE PrimaryJobCheckListItems._id = ?) " +
                        " WHERE _id = ? " +
                        " AND CheckListCode = (SELECT CheckListCode FROM JobChecklist WHERE _id = ?)" +
                        "",
                new String[]{
                        Long.toString(primaryRowId),
                        Long.toString(linkedJobRowId),
                        Long.toString(primaryRowId)
                },
                _context
        );
    }

    public void save(JobCheckListItem newCheckListItem) {
        // Values are inlined as SQL literals rather than bound. The three text fields pass through
        // escapeSqlText, so "it's" is written as 'it''s'. CheckListNumber is wrapped in quotes as
        // a string, JobNumber is written bare, and Checked, DateChecked and TextRequired are left
        // to the column defaults.
        String sql = "INSERT INTO JobChecklist (CheckListNumber, Text, CheckListCode, ChecklistCodeType, JobNumber) VALUES (" +
                "'" + Long.toString(newCheckListItem.getCheckListNumber()) + "'" +
                ", " + "'" + escapeSqlText(newCheckListItem.getText()) + "'" +
                ", " + "'" + escapeSqlText(newCheckListItem.getCheckListCode()) + "'" +
                ", " + "'" + escapeSqlText(newCheckListItem.getChecklistCodeType()) + "'" +
                ", " + Long.toString(newCheckListItem.getJobNumber()) + "" +
                ")";
        MBSDBHelper.executeSQL(sql, new String[]{}, _context);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null becomes "null" as in plain concatenation.
    private static String escapeSqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the ids of the ONCALLFORMS rows for this job that should be sent back. When the
     * configuration row is missing or IgnoreEmptyFormsOnJobCompletion is true, a form is kept only
     * if at least one of its sections has a field with non-null, non-empty Data; otherwise every
     * form for the job is returned.
     */
    public ArrayList<Long> AnyFormDataToSendBack(long jobId) {
        // This cursor stays open through the whole method and is closed only after the form
        // filtering has finished.
        Cursor cUseJots = MBSDBHelper.executeSQL(
                "SELECT IgnoreEmptyFormsOnJobCompletion FROM Configuration",
                new String[] {},
                _context
        );
        ArrayList<Long> formsToSendBack = new ArrayList<Long>();
        ArrayList<Long> forms = new ArrayList<>();

        Cursor formsForJob = MBSDBHelper.executeSQL(
                "SELECT _id FROM ONCALLFORMS WHERE JobID = ?",
                new String[] { Long.toString(jobId) },
                _context
        );
        if (formsForJob.moveToFirst()){
            do {
                forms.add(MBSCursorHelper.getLong(formsForJob, "_id"));
            } while (formsForJob.moveToNext());
        }
        formsForJob.close();
        // A missing configuration row is treated like a true setting, so empty forms are filtered
        // out.
        if(!cUseJots.moveToFirst() || MBSCursorHelper.getBoolean(cUseJots, "IgnoreEmptyFormsOnJobCompletion"))
        {
            for (long formId : forms){
                Cursor sectionsInForm = MBSDBHelper.executeSQL(
                        "SELECT _id FROM ONCALLFORMSECTIONS WHERE FormID = ?",
                        new String[] { Long.toString(formId) },
                        _context
                );
                if (sectionsInForm.moveToFirst()) {
                    do {
                        Cursor data = MBSDBHelper.executeSQL(
                                "SELECT Count(*) total FROM ONCALLFORMFIELDS WHERE SectionID = ? AND (Data IS NOT NULL AND Data != \"\")",
                                new String[]{Long.toString(MBSCursorHelper.getInt(sectionsInForm, "_id"))},
                                _context
                        );
                        // One section with a filled field is enough to keep the form; the break
                        // skips the rest of that form's sections.
                        boolean hasData = data.moveToFirst() && MBSCursorHelper.getInt(data, "total") > 0;
                        data.close();
                        if (hasData)
                        {
                            formsToSendBack.add(formId);
                            break;
                        }
                    } while (sectionsInForm.moveToNext());
                }
                sectionsInForm.close();

            }
        }else formsToSendBack = forms;
        cUseJots.close();



        return formsToSendBack;
    }

    /**
     * Value object for one JobChecklist row plus the description of its checklist item. It is
     * filled by getCheckList and read by save.
     */
    public static class JobCheckListItem {

        private long _Id;
        private long JobNumber;
        private int CheckListNumber;
        private String CheckListCode;
        private String Desc;
        private String Text;
        private boolean TextRequired;
        private boolean Checked;
        private String ChecklistCodeType;
        private MBSDateTime DateChecked;

        /**
         * New items start unchecked with empty text and a fresh MBSDateTime, so save never writes
         * a null Text.
         */
        public JobCheckListItem() {
            this.setChecked(false);
            this.setText("");
            this.DateChecked = new MBSDateTime();
        }

        public long get_Id() {
            return _Id;
        }

        public void set_Id(long _Id) {
            this._Id = _Id;
        }

        public long getJobNumber() {
            return JobNumber;
        }

        public void setJobNumber(long jobNumber) {
            JobNumber = jobNumber;
        }

        public int getCheckListNumber() {
            return CheckListNumber;
        }

        public void setCheckListNumber(int checkListNumber) {
            CheckListNumber = checkListNumber;
        }

        public String getCheckListCode() {
            return CheckListCode;
        }

        public void setCheckListCode(String checkListCode) {
            CheckListCode = checkListCode;
        }

        public String getText() {
            return Text;
        }

        public void setText(String text) {
            Text = text;
        }

        public boolean getTextRequired() {
            return TextRequired;
        }

        public void setTextRequired(boolean textRequired) {
            TextRequired = textRequired;
        }

        public boolean isChecked() {
            return Checked;
        }

        public void setChecked(boolean checked) {
            Checked = checked;
        }

        public String getChecklistCodeType() {
            return ChecklistCodeType;
        }

        public void setChecklistCodeType(String checklistCodeType) {
            ChecklistCodeType = checklistCodeType;
        }

        public MBSDateTime getDateChecked() {
            return DateChecked;
        }

        public void setDateChecked(MBSDateTime dateChecked) {
            DateChecked = dateChecked;
        }

        public void setDescription(String Desc) {
            this.Desc = Desc;
        }

        public String getDescription() {
            return Desc;
        }
    }

    /**
     * Value object for one JOBS row, filled by map; fields are public and hold the column values
     * as read.
     */
    public static class Job {

        /**
         * Joins the two call numbers with a slash, so CallNo 1234 and CallActionNo 2 give
         * "1234/2".
         */
        public String getJobKey() {
            return Long.toString(CallNo) + "/" + Long.toString(CallActionNo);
        }

        public String SiteID;
        public long CallNo;
        public long CallActionNo;
        public long RowId;
        public long State;
        /**
         * Value shared by all jobs in a linked group; 0 leaves the job outside any group in the
         * linked-job queries.
         */
        public int JobLinkId;

        /**
         * Holds the same column values as CallActionNo and CallNo, stored as int instead of long.
         */
        public int CallActionNumber;
        public int    CallNumber;
        public MBSDateTime StartDateTime;
        public MBSDateTime EndDateTime;
        public String Name;
        public String Address1;
        public String Address2;
        public String Address3;
        public String Address4;
        public String Postcode;
        public String SystemNo;
        public Long Miles;
        public String EngDesc;
        public String EngineerCode;
        public String AdditionalComments;
        public String UID;
        public String JobDesc;
        public String SiteName;
        public MBSDateTime LoggedDateTime;
        public String ReasonForCallCode;
        public MBSDateTime RiskAssessSignedDateTime;
        public MBSDateTime OnCompleteDateTime;
        public MBSDateTime OnSiteDateTime;
        public MBSDateTime OnRouteDateTimeLocation;
        public double OnCompleteLatitude;
        public double OnCompleteLongitude;
        public double OnRouteLongitude;
        public double OnRouteLatitude;
        public double OnSiteLatitude;
        public double OnSiteLongitude;
        public MBSDateTime TravelTime;
        public int JotFormCount;
        public String CallType;

        /**
         * Delegates the check to DataModule.OOH, passing only the call number.
         */
        public boolean isOOH(){
            return DataModule.OOH.isOOHJob(this.CallNo);
        }
    }
}
