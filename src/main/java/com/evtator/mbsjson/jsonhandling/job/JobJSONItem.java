/*
 * Turns a job received as JSON into local database rows and keeps them in step with the app's
 * content observers. An import method (importJSON for a full job, importCalloutJSON for a bare
 * callout) fills the three detail objects and the child lists. Then either addToDB inserts a new
 * job row or updateExistingJob rewrites an existing one. Both run inside a database transaction
 * and then call addChildRecordsToDB, which writes each child list against the job's row id. The
 * row id, the details-updated flag and the last error are shared state that these steps read and
 * set in order.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.evtator.mbsjson.generation.UnlinkJobJSONGeneration;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobDeletionsUnit;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.JotFormStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobchecklistContentProvider;
import com.evtator.oncall.database.contentProviders.JobhistoryContentProvider;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.database.contentProviders.OohjobsystemsContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipmentContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipprodchecklistContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipproditemsContentProvider;
import com.evtator.oncall.database.contentProviders.SystemmaintreplacementpartsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormsContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.OnCallItem;
import com.evtator.oncall.tabs.checklist.MBSChecklist;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobJSONItem extends OnCallItem {

	private final Context _context;
	/**
	 * Job row id, -1 until an insert or update assigns it; every child record and notification URI
	 * is keyed on it, so it must be set before addChildRecordsToDB runs.
	 */
	private       long             _lJobID          = -1L;
	/**
	 * Written out as the JobUpdated column by getContentVals, so it must be set before the content
	 * values are built.
	 */
	private       boolean          _bDetailsUpdated = false;
	private final CallDetails      _callDetails     = new CallDetails();
	private final SiteDetails      _siteDetails     = new SiteDetails();
	private final SystemDetails    _systemDetails   = new SystemDetails();
	/**
	 * Holds the message of the first child or job insert that failed; only addToDB resets it, so
	 * after updateExistingJob it may still hold an older message.
	 */
	private       String           _strLastError;
	private final ArrayList<JobHistItem>           _lstHistory                    ;
	private final ArrayList<JobChecklistItem>      _lstChecklistItems             ;
	private final ArrayList<EquipProdItem>         _lstEquipProdItems             ;
	private final ArrayList<SystemEquipment>       _lstSystemEquipment            ;
	private final ArrayList<ReplacementPart>       _lstReplacementParts           ;
	private final ArrayList<OOHSystem>             _lstOOHSystems                 ;
	private final ArrayList<SystemEquipmentProductChecklistItem> _lstSystemEquipProdChecklist;
	private final ArrayList<OnCallFormItem>        _lstOnCallForms                ;
	private final ArrayList<JotFormStore.JotFormItem> _lstJotForms;

	/**
	 * The lists start empty and are only ever appended to, so a second import on the same instance
	 * adds to what is already held.
	 */
	public JobJSONItem(Context context)
	{
		_context               = context;
		_lstHistory                     =         new ArrayList<JobHistItem>();
		_lstChecklistItems              =         new ArrayList<JobChecklistItem>();
		_lstEquipProdItems              =         new ArrayList<EquipProdItem>();
		_lstSystemEquipment             =         new ArrayList<SystemEquipment>();
		_lstReplacementParts            =         new ArrayList<ReplacementPart>();
		_lstOOHSystems                  =         new ArrayList<OOHSystem>();
		_lstSystemEquipProdChecklist    =         new ArrayList<SystemEquipmentProductChecklistItem>();
		_lstOnCallForms                 =         new ArrayList<OnCallFormItem>();
		_lstJotForms                    =         new ArrayList<JotFormStore.JotFormItem>();
	}

	public String getLastError(){
		return _strLastError;
	}
	public SiteDetails SiteDetails(){
		return _siteDetails;
	}
	
	public CallDetails CallDetails(){
		return _callDetails;
	}
	
	public SystemDetails SystemDetails(){
		return _systemDetails;
	}

	public String getSiteName(){
		return _siteDetails.getSiteName();
	}
	
	public SystemDetails getSystemDetails(){
		return _systemDetails;
	}
	
	public ArrayList<JobHistItem> History(){
	    return _lstHistory;
	}
	                
	public ArrayList<JobChecklistItem> Checklist(){
	    return _lstChecklistItems;
	}
	
	public ArrayList<OnCallFormItem> Forms(){
	    return _lstOnCallForms;
	}
	
	/**
	 * Joins the call, site and system sections, one per line, using each section's own toString.
	 */
	public String getFormattedText(){
		return _callDetails.toString() + "\n" + _siteDetails.toString() + "\n" + _systemDetails.toString();
	}
	
	/**
	 * Rewrites the job stored at row id, keeping its local state, and returns true only if the job
	 * row and all child rows were written and committed. If no job exists for the id it returns
	 * false before touching the database.
	 */
	public boolean updateExistingJob(long id) {
		final JobsStore js = new JobsStore(_context);
		final JobsStore.Job job = js.getJob(id);
		if(job == null){
			return(false);
		}
		boolean bUpdate = false;
		// A linked job is unlinked if any job in its link group is in one of the listed working or
		// finished states; for example, one Accepted job among otherwise New jobs is enough.
		if(job.JobLinkId > 0){
			// Unlink when any linked job is in one of these states
			Cursor linkedJobs = js.getLinkedJobsByRowId(id);
			linkedJobs.moveToPosition(-1);
			while(linkedJobs.moveToNext()){
				int iState = MBSCursorHelper.getInt(linkedJobs, "State");
				if(iState == DataModule.JobState.OnSite_RA || iState == DataModule.JobState.UnKnown || iState == DataModule.JobState.Accepted || iState == DataModule.JobState.OnRoute || iState == DataModule.JobState.OnHold || iState == DataModule.JobState.OnSite || iState == DataModule.JobState.Complete){
					bUpdate = true;
				}
			}
			MBSCursorHelper.closeCursor(linkedJobs);
		}
		JobDeletionsUnit unit = new JobDeletionsUnit(_context);
		
		// When true, the existing risk assessment stays as it is: it is passed to
		// deleteOnSiteFields, and addChildRecordsToDB skips incoming risk assessment checklist
		// items.
		boolean bExistingRiskAssessSigned = false;
		SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
		MBSDBHelper.startTransaction(db);
		boolean bSuccess = false;
		try {
			JobDBItem existingJob = new JobDBItem(_context, id);
			// The state stored on the device, not the incoming one, is what gets written back
			// below.
			int iExistingState = existingJob.getJobState();
			boolean bOnsiteLoaded = false;
			
			// An incoming risk assessment checklist item marks the job as having on-site data
			// loaded.
			for(JobChecklistItem item : _lstChecklistItems){
				if(item.getChecklistCodeType() == MBSChecklist.ChecklistTypes.ctRiskAssessment){
					bOnsiteLoaded=true;
					break;
				}
			}
			
			// An OnSite job whose risk assessment is already signed keeps it. One that is not yet
			// signed moves to OnSite_RA if the incoming checklist carries a risk assessment.
			if(existingJob.getJobState() == DataModule.JobState.OnSite){
				if(!job.RiskAssessSignedDateTime.isEmpty()){
					bExistingRiskAssessSigned = true;
				}else{
					if(bOnsiteLoaded){
					    iExistingState = DataModule.JobState.OnSite_RA;
					}
				}							
			}

			// Nothing is rewritten unless the old on-site fields were cleared first; a false
			// return leaves bSuccess false and the transaction is rolled back.
			if(unit.deleteOnSiteFields(id, db, true, bExistingRiskAssessSigned)){
			
				_callDetails.setJobState(iExistingState);
				// The row id must be in place before getContentVals, because the system details
				// write it into the content values.
				setJobRowID(id);

				if (bUpdate) {
					_callDetails.setJobLinkId(0);
					new UnlinkJobJSONGeneration(_context).CreateAndAddUnlinkMobileTransaction(job);
                }

				// A cancelled or declined job comes back as New and is not flagged as updated; any
				// other state flags it, which sets JobUpdated in the values built next.
				if (iExistingState == DataModule.JobState.Cancelled || iExistingState == DataModule.JobState.Declined)
				{
					_callDetails.setJobState(DataModule.JobState.New);
				}
				else
				{
					setDetailsUpdated(true);
				}
				
				ContentValues cv = getContentVals();
				// Only a cancelled job gets its start and end times reset to 0; a declined one
				// keeps them.
				if(iExistingState == DataModule.JobState.Cancelled){
					cv.put("StartDateTime", 0);
					cv.put("EndDateTime",   0);
				}
				
				
				// An update that touches zero rows counts as failure, so no child records are
				// written and everything rolls back.
				if(db.update("jobs", cv, "_id = ?", new String[] { Long.toString(id) })>0){
					bSuccess = addChildRecordsToDB(db, bExistingRiskAssessSigned)	;
				}
				
			}
		} finally {
			// The change notification and the attachment folder come only after commit, so
			// observers never see rolled-back data; a failed mkdirs is logged but does not change
			// the returned result.
			if(bSuccess){
				MBSDBHelper.commitTransaction(db);
				final Uri uri = ContentUris.withAppendedId(JobsContentProvider.CONTENT_URI, getJobRowID());
				_context.getContentResolver().notifyChange(uri, null);		
				File f = new File(MBSFileHelper.getAttachmentDirForJob(_lJobID, _context));
				if(!f.exists()){
					if(f.mkdirs()==false){
						ErrorHandling.LogError("Failed to make dir [" + f.getAbsolutePath() + "]");						
					}
				}
			}else{
				MBSDBHelper.rollbackTransaction(db);
			}
		}
		return (bSuccess);
	}

	/**
	 * Inserts this job as a new row through the caller's insert helper, then its children, all in
	 * one transaction. It returns false and sets the last error if any insert fails.
	 */
	@Override
	public boolean addToDB(final DatabaseUtils.InsertHelper jobInsertHelper)
	{
		_strLastError = "";
		final DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance();
		final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Everything written before endTransaction is undone unless setTransactionSuccessful is
		// reached, which needs both the job insert and every child insert to succeed.
		db.beginTransaction();
		boolean bSuccess = false;
		boolean bUpdate = false;
		long lRowID;
		try
		{
			int iLinkedID = _callDetails.getJobLinkId();
			// If any job in the link group has moved past New, the new job is stored unlinked, and
			// an unlink transaction is queued once the insert has committed.
			if(iLinkedID > 0){
				JobsStore js = new JobsStore(_context);
				Cursor jobCursor = js.getLinkedJobs(iLinkedID);
				jobCursor.moveToPosition(-1);
				while(jobCursor.moveToNext()){
					if(MBSCursorHelper.getInt(jobCursor,"State") !=DataModule.JobState.New ){
						bUpdate=true;
						break;
					}
				}
				MBSCursorHelper.closeCursor(jobCursor);
				if(bUpdate){
					_callDetails.setJobLinkId(0);
				}
			}
				
			// getContentVals runs before setJobRowID here, so the system details receive the -1
			// default rather than the new row id.
			lRowID = jobInsertHelper.insert(getContentVals());
			// The insert helper returns -1 on failure; any other value is the new row id.
			bSuccess = lRowID != -1;
			if(!bSuccess){
				_strLastError = "Failed to save job record.";
			}
			
			if (bSuccess)
			{
				setJobRowID(lRowID);
				bSuccess = addChildRecordsToDB(db,false);
			}
			

			if (bSuccess)
			{
				db.setTransactionSuccessful();
				
			}
		}
		finally
		{
			db.endTransaction();
		}

		//If we have been successful
		if (bSuccess)
		{
			final Uri uri = ContentUris.withAppendedId(JobsContentProvider.CONTENT_URI, getJobRowID());
			_context.getContentResolver().notifyChange(uri, null);		
			File f = new File(MBSFileHelper.getAttachmentDirForJob(_lJobID, _context));
			if(!f.exists()){
				if(f.mkdirs()==false){
					ErrorHandling.LogError("Failed to make dir [" + f.getAbsolutePath() + "]");						
				}
			}
		}
		
		// The unlink transaction is built from the job just committed, read back by its new row
		// id; if that read returns null, no unlink is queued.
		if(bUpdate&&bSuccess){
			
			JobsStore js2 = new JobsStore(_context);
			JobsStore.Job j = js2.getJob(lRowID);
			if(j!=null){
				new UnlinkJobJSONGeneration(_context).CreateAndAddUnlinkMobileTransaction(j);
			}
		}
		return (bSuccess);
	}
	
	/**
	 * Writes every non-empty child list against getJobRowID and returns false at the first failed
	 * insert, leaving the last error set. It never commits; the caller owns the transaction and
	 * decides whether to commit or roll back. Each section after history runs only while every
	 * earlier one has succeeded.
	 */
	private boolean addChildRecordsToDB(SQLiteDatabase db,boolean bExistingRiskAssessSigned){
		boolean bSuccess = true;
		if (!_lstHistory.isEmpty())
		{
			final DatabaseUtils.InsertHelper historyInsertHelper = new DatabaseUtils.InsertHelper(db, "JobHistory");
			for (int i = 0; i < _lstHistory.size() && bSuccess; ++i)
			{
				bSuccess = _lstHistory.get(i).addToDB(historyInsertHelper, getJobRowID());
				if(!bSuccess){
					_strLastError = "Failed to save history record.";
				}
			}
			// Each insert helper is closed before the change notification for its table's job URI.
			historyInsertHelper.close();
			final Uri historyUri = JobhistoryContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(historyUri, null);
		}

		// The JotForm rows do not affect bSuccess. Delete is called for this job before each item
		// is inserted with its JobId set, so a repeated import does not add a second copy from
		// this list.
		if(!_lstJotForms.isEmpty()) {
			JotFormStore jfs = new JotFormStore(_context);
			jfs.Delete(_lJobID);
			for (JotFormStore.JotFormItem jfItem : _lstJotForms) {
				jfItem.JobId = _lJobID;
				jfs.Insert(jfItem);
			}
		}

		if (bSuccess && !_lstChecklistItems.isEmpty())
		{
			final DatabaseUtils.InsertHelper checklistInsertHelper = new DatabaseUtils.InsertHelper(db, "JobChecklist");
			for (int i = 0; i < _lstChecklistItems.size() && bSuccess; ++i)
			{
				JobChecklistItem item = _lstChecklistItems.get(i);
				// When the existing signed risk assessment is kept, incoming risk assessment items
				// are logged and skipped, so they neither insert nor affect bSuccess.
				if(bExistingRiskAssessSigned==true && item.getChecklistCodeType() == MBSChecklist.ChecklistTypes.ctRiskAssessment){
					Log.w("CHECKLIST", "addChildRecords() Ignoring: " + item.getCode());
					continue;
				}
				bSuccess = item.addToDB(checklistInsertHelper, getJobRowID());
				if(!bSuccess){
					_strLastError = "Failed to save checklist record.";
				}
			}
			checklistInsertHelper.close();
			final Uri checklistUri = JobchecklistContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(checklistUri, null);
		}
		if (bSuccess && !_lstSystemEquipment.isEmpty())
		{
			final DatabaseUtils.InsertHelper systemEquipmentHelper = new DatabaseUtils.InsertHelper(db, "SystemEquipment");
			for (int i = 0; i < _lstSystemEquipment.size() && bSuccess; ++i)
			{
				bSuccess = _lstSystemEquipment.get(i).addToDB(systemEquipmentHelper, getJobRowID());
				if(!bSuccess){
					_strLastError = "Failed to save system equipment record.";
				}
			}
			systemEquipmentHelper.close();
			final Uri systemEquipmentUri = SystemequipmentContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(systemEquipmentUri, null);
		}
		if (bSuccess && !_lstEquipProdItems.isEmpty())
		{
			final DatabaseUtils.InsertHelper equipProdItemHelper = new DatabaseUtils.InsertHelper(db, "SystemEquipProdItems");
			for (int i = 0; i < _lstEquipProdItems.size() && bSuccess; ++i)
			{
				bSuccess = _lstEquipProdItems.get(i).addToDB(equipProdItemHelper, getJobRowID());
				if(!bSuccess){
					_strLastError = "Failed to save system equipment product item record.";
				}
			}
			equipProdItemHelper.close();
			final Uri equipProdItemsUri = SystemequipproditemsContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(equipProdItemsUri, null);
		}
		if (bSuccess && !_lstReplacementParts.isEmpty())
		{
			final DatabaseUtils.InsertHelper replacementPartsHelper = new DatabaseUtils.InsertHelper(db, "SystemMaintReplacementParts");
			for (int i = 0; i < _lstReplacementParts.size() && bSuccess; ++i)
			{
				bSuccess = _lstReplacementParts.get(i).addToDB(replacementPartsHelper, getJobRowID());
				if(!bSuccess){
					_strLastError = "Failed to save replacement part record.";
				}
			}
			replacementPartsHelper.close();
			final Uri replacementPartsUri = SystemmaintreplacementpartsContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(replacementPartsUri, null);
		}			
		// The OOH systems URI is notified whenever earlier steps succeeded, even if there were no
		// OOH systems to insert.
		if (bSuccess)
		{
			if (!_lstOOHSystems.isEmpty())
			{
				final DatabaseUtils.InsertHelper oohSystemsHelper = new DatabaseUtils.InsertHelper(db, DataModule.OOHJobSystems.TABLENAME);
				for (int i = 0; i < _lstOOHSystems.size() && bSuccess; ++i)
				{
					bSuccess = _lstOOHSystems.get(i).addToDB(oohSystemsHelper, getJobRowID());
					if(!bSuccess){
						_strLastError = "Failed to save OOH job system record.";
					}
				}
				oohSystemsHelper.close();
			}
			final Uri oohSystemsUri = OohjobsystemsContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(oohSystemsUri, null);
		}
		if (bSuccess && !_lstSystemEquipProdChecklist.isEmpty())
		{
			final DatabaseUtils.InsertHelper seprodChecklistHelper = new DatabaseUtils.InsertHelper(db, "SystemEquipProdChecklist");
			for (int i = 0; i < _lstSystemEquipProdChecklist.size() && bSuccess; ++i)
			{
				bSuccess = _lstSystemEquipProdChecklist.get(i).addToDB(seprodChecklistHelper, getJobRowID());
				if(!bSuccess){
					_strLastError = "Failed to save system equipment product checklist record.";
				}
			}
			seprodChecklistHelper.close();
			final Uri seProdCheckListUri = SystemequipprodchecklistContentProvider.JOBNUMBER_FIELD_CONTENT_URI
					.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(seProdCheckListUri, null);
		}		

		if (bSuccess && !_lstOnCallForms.isEmpty())
		{
			final DatabaseUtils.InsertHelper ocFormsInsertHelper = new DatabaseUtils.InsertHelper(db, "OnCallForms");
			for (int i = 0; i < _lstOnCallForms.size() && bSuccess; ++i)
			{
				OnCallFormItem of = _lstOnCallForms.get(i);
				// Each form is stamped with the job row id before insert; success means its
				// returned row id is not -1.
				of.setJobNo(getJobRowID());
				bSuccess = of.addToDBGetRowID(ocFormsInsertHelper, db) != -1;
				if(!bSuccess){
					_strLastError = "Failed to save OnCall Form record.";
				}
			}
			ocFormsInsertHelper.close();
			final Uri ocFormsUri = OnCallFormsContentProvider.URIS.JOBID_URI.buildUpon().appendPath(Long.toString(getJobRowID())).build();
			_context.getContentResolver().notifyChange(ocFormsUri, null);
		}

		return(bSuccess);
	}

	/**
	 * When the call enables product checklists, this builds the per-equipment checklist from the
	 * ProductChecklist table. Each system equipment entry is first appended as an equipment
	 * product item with item number 0. Then every equipment product item, whether imported or
	 * derived, adds one checklist entry per ProductChecklist row matching its product code. For
	 * example, two equipment entries whose product has three checklist rows add two items and six
	 * checklist entries.
	 */
	private boolean populateSysEquipProdCheckList()
	{
		boolean bSuccess = true;
		if (_callDetails.isProductChecklistEnabled())
		{
			if(!_lstSystemEquipment.isEmpty()){
				for(int i=0;i < _lstSystemEquipment.size();++i){
					SystemEquipment se = _lstSystemEquipment.get(i);
					_lstEquipProdItems.add(new EquipProdItem(se.getEquipNumber(),se.getProdCode(),0,se.getSerialNo(),se.getWarrantyDate()));
				}
			}
			
			if (!_lstEquipProdItems.isEmpty())
			{
				final String[] projection = new String[] { "ChecklistCode", "Sequence", "TextRequired" };	
				for (int i = 0; i < _lstEquipProdItems.size() && bSuccess; ++i)
				{
					EquipProdItem equipProdItem = _lstEquipProdItems.get(i);
					String prodCode           = equipProdItem.getProdCode();
					long   equipNo            = equipProdItem.getEquipNo();
					long   iProductItemSeq    = equipProdItem.getItemNo();
					Cursor cursor = MBSDBHelper.fetchRecords(
							_context.getContentResolver(), 
							DataModule.ProductChecklist.Uri,
							projection, 
							"ProductCode = ?",
							new String[] { equipProdItem.getProdCode() }, 
							null);
					// A product code with no checklist rows adds nothing; the cursor is still
					// closed below.
					if (MBSCursorHelper.hasRecords(cursor))
					{						
						for (cursor.moveToFirst(); !cursor.isAfterLast() && bSuccess; cursor.moveToNext())
						{
							String  strChecklistCode = MBSCursorHelper.getString(cursor, "ChecklistCode");
							long lSequence           = MBSCursorHelper.getLong(cursor, "Sequence");
							boolean bTextRequired    = MBSCursorHelper.getBoolean(cursor, "TextRequired");
							// bSuccess follows ArrayList.add, which returns true, so the loop ends
							// only when the cursor is exhausted.
							bSuccess =_lstSystemEquipProdChecklist.add(new SystemEquipmentProductChecklistItem( 
									equipNo, 
									prodCode, 
									iProductItemSeq, 
									lSequence, 
									strChecklistCode, 
									bTextRequired));
								
						}
					}
					MBSCursorHelper.closeCursor(cursor);						
				}
			}
		}
		return (bSuccess);
	}

	/**
	 * Builds the jobs row from the details-updated flag and the three detail sections; the system
	 * details also receive the current row id.
	 */
	@Override
	public ContentValues getContentVals()
	{
		final ContentValues cv = new ContentValues();
		cv.put("JobUpdated", isDetailsUpdated());
		_callDetails.addToContentVals(cv);
		_siteDetails.addToContentVals(cv, _context);
		_systemDetails.addToContentVals(cv, getJobRowID());
		return cv;
	}

	/**
	 * Fills a bare callout from a flat JSON object. The UID is generated fresh, the state is New,
	 * the call number is the OOH callout constant, the action number is -2, the type is
	 * Corrective, and the received time is the current rounded time. Everything else is read from
	 * named fields. Any exception is logged and turns into a false return.
	 */
	public boolean importCalloutJSON(JSONObject obj) {		
		boolean bSuccess = false;
		try {
			_callDetails.setUID(UUID.randomUUID().toString());
			_callDetails.setJobState(DataModule.JobState.New);
			_callDetails.setCallNo(DataModule.OOH.CALLOUT);
			_callDetails.setActionNo(-2);
			_callDetails.setCallType("C");
			_callDetails.setCallTypeDesc("Corrective");
			_callDetails.setReceivedDateTime(MBSDateTime.getNowRounded());
			_callDetails.setLoggedDateTime(toDateTime(obj,"DATETIME"));
			_callDetails.setCallReason(toString(obj,"REQDDESC"));
			_callDetails.setJobDesc(toString(obj,"COMMENTS"));
			_callDetails.setSiteSelectionMethod(toString(obj,"SITESELECTIONMETHOD"));
			
			_siteDetails.setSiteID(toString(obj,"SITEID"));
			_siteDetails.setSiteName(toString(obj,"SITENAME"));
			_siteDetails.setAddress1(toString(obj,"ADDR1"));
			_siteDetails.setAddress2(toString(obj,"ADDR2"));
			_siteDetails.setAddress4(toString(obj,"CITYNAME"));
			_siteDetails.setPostCode(toString(obj,"POSTCODE"));
			_siteDetails.setSiteTel(toString(obj,"PHONE"));
			
			String strIncorrectMasid = toString(obj,"INCORRECTMASID");
			// A blank or whitespace-only INCORRECTMASID leaves the site's existing value
			// untouched.
			if(!strIncorrectMasid.trim().equals("")){
				_siteDetails.setIncorrectMasID(strIncorrectMasid);
			}
			JSONObject systemObj = null;
			JSONArray systemArray = obj.optJSONArray("SYSTEMLIST");
			for (int i=0; i<systemArray.length(); i++) {
				systemObj = systemArray.getJSONObject(i);
				final OOHSystem oohSystem = new OOHSystem();
				oohSystem.importJSON(systemObj);
				_lstOOHSystems.add(oohSystem);
			}
			
			bSuccess = true;

		} catch (Exception ex) {
			ErrorHandling.LogException(ex);
		}

		return bSuccess;
	}
	
	/**
	 * Loads a full job. The three detail sections are required: getJSONObject throws if one is
	 * missing, and the catch turns that into false. The child arrays are optional and skipped when
	 * absent. The result is that of the product checklist step, so child lists may already be
	 * partly filled when false is returned.
	 */
	@Override
	public boolean importJSON(JSONObject obj) {
		boolean bSuccess = false;

		try {
			
			JSONObject callDetailsObj = obj.getJSONObject("CALLDETAILS");
			_callDetails.importJSON(callDetailsObj);
			
			JSONObject siteDetailsObj = obj.getJSONObject("SITEDETAILS");
			_siteDetails.importJSON(siteDetailsObj);
			
			JSONObject systemDetailsObj = obj.getJSONObject("SYSTEMDETAILS");
			_systemDetails.importJSON(systemDetailsObj);
			
			JSONObject jobHistObj  = null;
			JSONObject jobChklstObj  = null;
			JSONObject sysEquipObj = null;
			JSONObject equipProdObj= null;
			JSONObject replpartObj = null;
			JSONObject formObj     = null;
			JSONArray arr =null;
			
			arr = obj.optJSONArray("CALLHISTORY");
			if(arr!=null){
				for (int i=0; i<arr.length(); i++) {
					jobHistObj = arr.getJSONObject(i);
					final JobHistItem histItem = new JobHistItem();
					histItem.importJSON(jobHistObj);
					_lstHistory.add(histItem);
				}
			}

			arr = obj.optJSONArray("CALLMOBILECHECKLIST");
			if(arr!=null){
				for (int i=0; i<arr.length(); i++) {
					jobChklstObj = arr.getJSONObject(i);
					final JobChecklistItem checklistItem = new JobChecklistItem(_context);
					checklistItem.importJSON(jobChklstObj);
					_lstChecklistItems.add(checklistItem);
				}
			}	

			arr = obj.optJSONArray("SYSTEMEQUIPLIST");
			if(arr!=null){
				for (int i=0; i<arr.length(); i++) {
					sysEquipObj = arr.getJSONObject(i);
					final SystemEquipment systemEquipment = new SystemEquipment();
					systemEquipment.importJSON(sysEquipObj);
					_lstSystemEquipment.add(systemEquipment);
				}
			}

			

			arr = obj.optJSONArray("SYSEQUIPMENTPRODITEMSLIST");
			if(arr!=null){
				for (int i=0; i<arr.length(); i++) {
					equipProdObj = arr.getJSONObject(i);
					final EquipProdItem equipProdItem = new EquipProdItem();
					equipProdItem.importJSON(equipProdObj);
					_lstEquipProdItems.add(equipProdItem);
				}
			}

			arr = obj.optJSONArray("REPLACEMENTPARTDETAILSLIST");
			if(arr!=null){
				for (int i=0; i<arr.length(); i++) {
					replpartObj = arr.getJSONObject(i);
					final ReplacementPart replpartItem = new ReplacementPart();
					replpartItem.importJSON(replpartObj);
					_lstReplacementParts.add(replpartItem);
				}
			}		

			arr = obj.optJSONArray("FORMSLIST");
			if(arr!=null){
				for (int i=0; i<arr.length(); i++) {
					formObj = arr.getJSONObject(i);
					final OnCallFormItem formItem = new OnCallFormItem();
					formItem.importJSON(formObj);
					_lstOnCallForms.add(formItem);
				}
			}

			final JSONArray jotArray = obj.optJSONArray("JOTFORMS") ;
			if(jotArray != null){
				ProcessJotForms(jotArray);
			}

			// This runs after both equipment lists are loaded, because it reads system equipment
			// and appends to the equipment product items.
			bSuccess = populateSysEquipProdCheckList();
			
		} catch (Exception ex) {
			ErrorHandling.LogException(ex);
		}
		
		
		return bSuccess;
	}

	/**
	 * Each JotForm entry keeps only its TITLE and URL; the job id is set later, when the items are
	 * written.
	 */
	private void ProcessJotForms(JSONArray jotArray) throws JSONException {
		if (jotArray != null) {
			JSONObject formObj = null;
			for (int i = 0; i < jotArray.length(); i++) {
				formObj = jotArray.getJSONObject(i);
				final JotFormStore.JotFormItem jfi = new JotFormStore.JotFormItem();
				jfi.Title = super.toString(formObj,"TITLE") ;
				jfi.Url = super.toString(formObj,"URL") ;
				_lstJotForms.add(jfi);
			}
		}
	}

	private boolean isDetailsUpdated() {
		return _bDetailsUpdated;
	}

	private void setDetailsUpdated(boolean bDetailsUpdated) {
		_bDetailsUpdated = bDetailsUpdated;
	}
	
	public void setJobRowID(long id) {
		_lJobID = id;
	}
	
	public long getJobRowID(){
		return _lJobID;
	}

	/**
	 * Only the history list is included; the other child lists are left out of this text.
	 */
	@Override
	public String toString() {
		return "JobItem [_lJobID=" + _lJobID + ", _callDetails=" + _callDetails
				+ ", _siteDetails=" + _siteDetails + ", _systemDetails="
				+ _systemDetails + ", _lstHistory=" + _lstHistory + "]";
	}

}
