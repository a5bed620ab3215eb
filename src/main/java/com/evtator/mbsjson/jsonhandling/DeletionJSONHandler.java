/*
 * Applies a batch of server deletion instructions to the local database. doParseJSON looks for
 * each known key in a fixed order. It hands most arrays to handleDeletionArray, which builds one
 * JSONDeletionObject subclass per entry and calls delete. Time sheet types, engineer stock and
 * call types go to store helpers instead. A deletion that reports failure does not stop the batch:
 * it is collected in _lstErrorData, and once all keys are handled the collected failures are shown
 * together in one message grouped by record type.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.DeletionsUnit;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.database.JobDeletionsUnit;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.database.SiteDeletionsUnit;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletionJSONHandler extends MBSJSONHandler
{
	/**
	 * One entry per record whose deletion failed, in the order the failures
	 * occurred.
	 */
	private ArrayList<ErrorData> _lstErrorData;
	/**
	 * One DeletionsUnit, created with the handler, is shared by every JSONDeletionObject that does
	 * not override delete. It removes the rows that match key column names and values under a URI.
	 */
	private DeletionsUnit _delUnit;
	
	
	/**
	 * CODE entries need a key column, URI and display label supplied by the caller. Every other
	 * type maps to a subclass with its own fixed table and key columns.
	 */
	private enum DelType { CODE, SITE, SITESYSTEM, JOB, JOB_BATCH, PRODCHECKLIST }
	
	
	public DeletionJSONHandler(Context context)
	{
		super(context);
		
		_lstErrorData = new ArrayList<ErrorData>();
		_delUnit = new DeletionsUnit(_context);
	}
	
	
	/**
	 * Keys are optional and independent, and an absent key is skipped. If a key is present but its
	 * value is not an array, getJSONArray throws JSONException out of this method, and the
	 * deletions made before it stay done. When the method finishes it returns true, even if errors
	 * were listed.
	 */
	@Override
	protected boolean doParseJSON(JSONObject json_obj) throws JSONException
	{
		if (json_obj.has("PROD"))
		{
	    	JSONArray jsProds = json_obj.getJSONArray("PROD");
	    	// Example: PROD holding an entry whose CODE is A1 deletes the Products row whose
	    	// ProductCode is A1. The entry field is always CODE; the column name comes from this
	    	// call.
	    	handleDeletionArray(jsProds, DelType.CODE, "ProductCode", DataModule.Products.Uri, "Product");
		}
		if (json_obj.has("PRODGROUP"))
		{
	    	JSONArray jsProdGroup = json_obj.getJSONArray("PRODGROUP");
	    	handleDeletionArray(jsProdGroup, DelType.CODE, "ProductGroupCode", DataModule.ProductGroups.Uri, "Product Group");
		}
		if (json_obj.has("FAULTGROUP"))
		{
	    	JSONArray jsFaultGroups = json_obj.getJSONArray("FAULTGROUP");
	    	handleDeletionArray(jsFaultGroups, DelType.CODE, "Code", DataModule.FaultGroups.Uri, "Fault Group");
		}
		if (json_obj.has("FAULTCODE"))
		{
	    	JSONArray jsFaultCodes = json_obj.getJSONArray("FAULTCODE");
	    	handleDeletionArray(jsFaultCodes, DelType.CODE, "Code", DataModule.FaultCodes.Uri, "Fault Code");
		}
		if (json_obj.has("CHECKLIST"))
		{
			JSONArray jsChecklistCodes = json_obj.getJSONArray("CHECKLIST");
	    	handleDeletionArray(jsChecklistCodes, DelType.CODE, "ChecklistCode", DataModule.ChecklistItems.Uri, "Checklist");
		}
		if (json_obj.has("CALLREASON"))
		{
			
			JSONArray jsCallReasons = json_obj.getJSONArray("CALLREASON");
	    	handleDeletionArray(jsCallReasons, DelType.CODE, "Code", DataModule.CallReason.Uri, "Call Reason");
		}
		if (json_obj.has("SITE"))
		{
			JSONArray jsSites = json_obj.getJSONArray("SITE");
			handleDeletionArray(jsSites, DelType.SITE, "SiteID", DataModule.Sites.Uri, "Site");
		}
		if (json_obj.has("SYSTEM"))
		{
			JSONArray jsSystems = json_obj.getJSONArray("SYSTEM");
			// SYSTEM, JOB, JOBBATCH and PRODCHECKLIST use the two-argument overload, because their
			// subclasses fix the table and key columns themselves.
			handleDeletionArray(jsSystems, DelType.SITESYSTEM);
		}
		if (json_obj.has("JOB"))
		{
			JSONArray jsJobs = json_obj.getJSONArray("JOB");
			handleDeletionArray(jsJobs, DelType.JOB);
		}
		if (json_obj.has("JOBBATCH"))
		{
			JSONArray jsBatches = json_obj.getJSONArray("JOBBATCH");
			handleDeletionArray(jsBatches, DelType.JOB_BATCH);
		}
		if (json_obj.has("ENGINEER"))
		{
			JSONArray jsEngineers = json_obj.getJSONArray("ENGINEER");
	    	handleDeletionArray(jsEngineers, DelType.CODE, "EngineerCode", DataModule.Engineers.Uri, "Engineer");
		}
		if (json_obj.has("ENGRATING"))
		{
			JSONArray jsEngRatings = json_obj.getJSONArray("ENGRATING");
			handleDeletionArray(jsEngRatings, DelType.CODE, "Code", DataModule.EngineerRatings.Uri, "Engineer Rating");
		}
		if (json_obj.has("PRODCHECKLIST"))
		{
			JSONArray jsProdChecks = json_obj.getJSONArray("PRODCHECKLIST");
			handleDeletionArray(jsProdChecks, DelType.PRODCHECKLIST);
		}
    	if (json_obj.has("LABOURSUBANALYSIS"))
    	{
	    	JSONArray jsLabourSubAnalysisItems = json_obj.getJSONArray("LABOURSUBANALYSIS");
	    	handleDeletionArray(jsLabourSubAnalysisItems, DelType.CODE, "Code", DataModule.LabourSubAnalysisItems.Uri, "Labour Sub-Analysis Item");
    	}
    	if (json_obj.has("FOLLOWUPITEM"))
    	{
    		JSONArray jsFollowUpItems = json_obj.getJSONArray("FOLLOWUPITEM");
    		handleDeletionArray(jsFollowUpItems, DelType.CODE, "Code", DataModule.FollowUpItems.Uri, "Follow-up Item");
    	}
    	if (json_obj.has("AUTOTEXT"))
    	{
    		JSONArray jsAutoTextItems = json_obj.getJSONArray("AUTOTEXT");
    		handleDeletionArray(jsAutoTextItems, DelType.CODE, "Code", DataModule.AutoText.Uri, "Auto Text");
    	}
    	// These three arrays go through store helpers that record every per-item exception in
    	// _lstErrorData.
    	if(json_obj.has("DELTIMESHEETTYPES")){
    		JSONArray jsTimeSheetTypes = json_obj.getJSONArray("DELTIMESHEETTYPES");
    		deleteTimeSheetTypes(jsTimeSheetTypes);
    	}
    	if(json_obj.has("DELPRODATLOCATION")){
    		JSONArray jsEngineerStock = json_obj.getJSONArray("DELPRODATLOCATION");
    		deleteEngineerStock(jsEngineerStock);
    	}
    	if(json_obj.has("DELCALLTYPE")){
    		JSONArray jsCallTypes = json_obj.getJSONArray("DELCALLTYPE");
    		deleteCallType(jsCallTypes);
    	}
    	// Only the presence of DELSTOCKLOCATION matters; its value is never read and all engineer
    	// stock rows are removed. Any exception here is not caught and leaves this method.
    	if(json_obj.has("DELSTOCKLOCATION")){
    		deleteAllEngineerStock();
    	}
    	
		// Builds one message with a header for each record type. A header is written only when the
		// type differs from the previous entry. This groups correctly because each array's
		// failures are added one after another. Example: failures Product A1, Product B2 and Site
		// 7 give the lines Product, tab Code: A1, tab Code: B2, a blank line, Site, then tab
		// SiteID: 7.
		if (_lstErrorData.size() > 0)
    	{
    		StringBuffer sbAllErrors = new StringBuffer("Errors occured while deleting the following records:\n\n");
    		// Seeding from the first entry writes the first header without the leading blank line.
    		// At i = 0 the comparison then matches, so that header is not repeated.
    		String strCurrentDataType = _lstErrorData.get(0).getDataType();
    		sbAllErrors.append(strCurrentDataType + "\n");
    		
    		for (int i = 0; i < _lstErrorData.size(); i++)
    		{
    			ErrorData ecd = _lstErrorData.get(i);
    			
    			if (!ecd.getDataType().equals(strCurrentDataType))
    			{
    				strCurrentDataType = ecd.getDataType();
    				sbAllErrors.append("\n" + strCurrentDataType + "\n");
    			}
    			
    			sbAllErrors.append("\t" + ecd.getDataKey() + "\n");
    		}
    		
    		displayError(sbAllErrors.toString(), "");
    	}
		
		return true;
	}

	/**
	 * Each entry's "CODE" is passed to the time sheet type store. Any exception, including one
	 * from a non-object entry that optJSONObject returns as null, is recorded in _lstErrorData so
	 * the remaining entries still run.
	 */
	private void deleteTimeSheetTypes(JSONArray timeSheetTypes) {
		
		TimeSheetEntryTypesStore store= new TimeSheetEntryTypesStore(_context);
		
		for(int i = 0; i < timeSheetTypes.length(); i++){
			try{
				JSONObject timeSheetType = timeSheetTypes.optJSONObject(i);
				String strCode = toString(timeSheetType, "CODE");
				
				store.Delete(strCode);
				
				
			}catch(Exception ex){
				_lstErrorData.add(new ErrorData("Time Sheet Type", "Entry: " + timeSheetTypes.opt(i)));
			}
		}
	}

	/**
	 * Overload for types whose subclass knows its own table and key columns. It passes nulls for
	 * the CODE-only parameters. CODE is therefore rejected here, before the loop could build a
	 * CodeDeletionObject with no key column or URI.
	 */
	private void handleDeletionArray(JSONArray jArr, DelType delType)
	{
		if (delType == DelType.CODE)
		{
			throw new InvalidParameterException("handleDeletionArray(MBSJSONArray, DelType) cannot be called with DelType.CODE, use handleDeletionArray(MBSJSONArray, DelType, String, Uri) instead");
		}
		
		handleDeletionArray(jArr, delType, null, null, null);
	}
	
	/**
	 * Deletes stock by each entry's "PRODCODE". Per-item exceptions are recorded in _lstErrorData,
	 * so one bad entry does not stop the rest.
	 */
	private void deleteEngineerStock(JSONArray engineerStock) {
		EngineerStockStore store = new EngineerStockStore(_context);
		for(int i = 0; i < engineerStock.length();i++){
			try{
				JSONObject stock = engineerStock.optJSONObject(i);
				String prodCode = toString(stock, "PRODCODE");
				store.Delete(prodCode);
			}catch(Exception ex){
				_lstErrorData.add(new ErrorData("Engineer Stock", "Entry: " + engineerStock.opt(i)));
			}
		}
		
	}
	
	/**
	 * Same pattern as deleteEngineerStock but keyed on "CODE" and using ReferenceStore.
	 */
	private void deleteCallType(JSONArray callTypes) {
		ReferenceStore store = new ReferenceStore(_context);
		for(int i = 0; i < callTypes.length();i++){
			try{
				JSONObject callType = callTypes.optJSONObject(i);
				String code = toString(callType, "CODE");
				store.Delete(code);
			}catch(Exception ex){
				_lstErrorData.add(new ErrorData("Call Type", "Entry: " + callTypes.opt(i)));
			}
		}
		
	}
	
	/**
	 * There is no per-item error handling here: an exception from DeleteAll propagates out of
	 * doParseJSON.
	 */
	private void deleteAllEngineerStock(){
		EngineerStockStore store = new EngineerStockStore(_context);
		store.DeleteAll();
	}
	
	/**
	 * Processes the entries of jArr in order. Only JSONDeletionException is caught: a failed
	 * delete records its type and key text in _lstErrorData, and the loop continues. Any other
	 * exception, including the InvalidParameterException below, ends the loop and leaves
	 * doParseJSON. strType is used only as the display label for CODE entries.
	 */
	private void handleDeletionArray(JSONArray jArr, DelType delType, String strKeyField, Uri uri, String strType)
	{
		if (delType == DelType.CODE && (strKeyField == null || uri == null))
		{
			throw new InvalidParameterException("strKeyField and uri must be provided if delType == DelType.CODE in handleDeletionArray(MBSJSONArray, DelType, String, Uri)");
		}
		
		for (int i = 0; i < jArr.length(); i++)
		{
			try
			{
				// optJSONObject yields null for an entry that is not an object, and that null is
				// passed into the subclass constructor.
				JSONObject jDeletion = jArr.optJSONObject(i);
			
				JSONDeletionObject delObj = null;
				
				switch (delType)
				{
					case CODE: delObj = new CodeDeletionObject(uri, strKeyField, jDeletion, strType); break;
					case SITE: delObj = new SiteDeletion(jDeletion); break;
					case SITESYSTEM: delObj = new SiteSystemDeletion(jDeletion); break;
					case JOB: delObj = new JobDeletion(jDeletion); break;
					case JOB_BATCH: delObj = new JobBatchDeletion(jDeletion); break;
					case PRODCHECKLIST: delObj = new ProductChecklistDeletion(jDeletion); break;
					// Unreachable with the current enum constants; it guards against a DelType
					// added later without a case.
					default: throw new InvalidParameterException("Unhandled DelType " + delType.toString() + " in handleDeletionArray(MBSJSONArray, DelType, String, Uri)");
				}
				
				delObj.delete(); 
			}
			catch (JSONDeletionException jde)
			{
				_lstErrorData.add(new ErrorData(jde.getDeletionType(), jde.getKeyVals()));
			}
		}
	}
	
	/**
	 * One failed record. Its type label heads a group in the final message, and its key text is
	 * listed beneath that label.
	 */
	private class ErrorData
	{
		private String _strDataType;
		private String _strDataKey;
		
		public ErrorData(String strDataType, String strDataKey)
		{
			_strDataType = strDataType;
			_strDataKey = strDataKey;
		}
		
		public String getDataType() { return _strDataType; }
		public String getDataKey() { return _strDataKey; }
	}
	
	
	/**
	 * Single-key deletion: the entry's CODE value is matched against the column and URI chosen by
	 * the caller, using the base delete.
	 */
	private class CodeDeletionObject extends JSONDeletionObject
	{
		private final String _strCode;
		private final String _strDeletionType;
		
		public CodeDeletionObject(Uri uri, String strCodeKey, JSONObject jDeletion, String strDeletionType)
		{
			super(uri, new String[] { strCodeKey });
			_strCode = toString(jDeletion, "CODE");
			_strDeletionType = strDeletionType;
			// setValues must run before delete, because the base delete passes these values to
			// deleteRecord together with the key fields given to super.
			setValues(new String[] { _strCode });
		}
		
		@Override
		protected String getKeyVals()
		{
			return "Code: " + _strCode;
		}
		
		@Override
		protected String getDataType()
		{
			return _strDeletionType;
		}
	}
	
	/**
	 * The site ID is read from the entry's CODE field. delete is overridden so that the site's
	 * systems are removed with it through SiteDeletionsUnit. That path does not use the Sites URI
	 * and SiteID key passed to super, and it sends no progress update.
	 */
	private class SiteDeletion extends JSONDeletionObject
	{
		private final String _strSiteID;
		
		public SiteDeletion(JSONObject jDeletion)
		{
			super(DataModule.Sites.Uri, new String[] { "SiteID" });
			_strSiteID = toString(jDeletion, "CODE");
			setValues(new String[] { _strSiteID });
		}
		
		@Override
		protected String getKeyVals()
		{
			return "SiteID: " + _strSiteID;
		}
		
		@Override
		protected String getDataType()
		{
			return "Site";
		}
		
		@Override
		protected boolean delete() throws JSONDeletionException
		{
			SiteDeletionsUnit sdUnit = new SiteDeletionsUnit(DeletionJSONHandler.this._context);
			boolean bSuccess = sdUnit.deleteSiteAndAssociatedSystems(_strSiteID);
			
			if (!bSuccess)
			{
				throw generateDeletionException();
			}
			
			return bSuccess;
		}
	}
	
	/**
	 * A row matches only when both SiteID and SystemNo equal the entry's SITEID and SYSTEMNO; the
	 * base delete does the work.
	 */
	private class SiteSystemDeletion extends JSONDeletionObject
	{
		private final String _strSiteID;
		private final String _strSystemNo;
		
		public SiteSystemDeletion(JSONObject jDeletion)
		{
			super(DataModule.SiteSystems.Uri, new String[] { "SiteID", "SystemNo" });
			_strSiteID = toString(jDeletion, "SITEID");
			_strSystemNo = toString(jDeletion, "SYSTEMNO");
			setValues(new String[] { _strSiteID, _strSystemNo });
		}
		
		@Override
		protected String getKeyVals()
		{
			return "SiteID: " + _strSiteID + "; " + "SystemNo: " + _strSystemNo;
		}
		
		@Override
		protected String getDataType()
		{
			return "Site System";
		}
	}
	
	/**
	 * Identifies a job by call number and action number. delete resolves these to the job's row ID
	 * itself, which is why setValues is never called.
	 */
	private class JobDeletion extends JSONDeletionObject
	{
		private final long _lCallNo;
		private final long _lActionNo;
		
		public JobDeletion(JSONObject jDeletion)
		{
			super(DataModule.Jobs.Uri, new String[] { "CallNumber", "CallActionNumber" });
			
			// The int results of toInt are widened to long.
			_lCallNo = toInt(jDeletion, "CALLNO");
			_lActionNo = toInt(jDeletion, "CALLACTIONNO");
		}
		
		public JobDeletion(long lCallNo, long lActionNo)
		{
			super(DataModule.Jobs.Uri, new String[] { Long.toString(lCallNo), Long.toString(lActionNo) });
			
			_lCallNo = lCallNo;
			_lActionNo = lActionNo;
		}
		
		@Override
		protected String getKeyVals()
		{
			return "CallNo: " + _lCallNo + "; " + "ActionNo: " + _lActionNo;
		}
		
		@Override
		protected String getDataType()
		{
			return "Job";
		}
		
		@Override
		protected boolean delete() throws JSONDeletionException
		{
			ContentResolver cr = DeletionJSONHandler.this._context.getContentResolver();
			// getJobID maps the call and action numbers to the job's row ID, which
			// deleteJobAndAssociatedRecords takes.
			long lJobID = MBSDBHelper.getJobID(cr, _lCallNo, _lActionNo);
			
			JobDeletionsUnit jdUnit = new JobDeletionsUnit(DeletionJSONHandler.this._context);
			boolean bSuccess = jdUnit.deleteJobAndAssociatedRecords(lJobID);
			
			if (!bSuccess)
			{
				throw generateDeletionException();
			}
			
			return bSuccess;
		}
	}
	
	/**
	 * Deletes the batch of jobs whose number is the entry's CODE field. The key columns passed to
	 * super go unused, because delete is overridden.
	 */
	private class JobBatchDeletion extends JSONDeletionObject
	{
		private final long _lBatchNo;
		
		private JobDeletionsUnit.LastFailedCallDetails _lastFailedCall;
		
		public JobBatchDeletion(JSONObject jDeletion)
		{
			super(DataModule.Jobs.Uri, new String[] { "CallNumber", "CallActionNumber" });
			
			_lBatchNo = toInt(jDeletion, "CODE");
		}
		
		/**
		 * Reads _lastFailedCall, which is set only when deleteBatchOfJobs fails, so this is called
		 * only on the failure path.
		 */
		@Override
		protected String getKeyVals()
		{
			return "BatchNo: " + _lBatchNo + "; " +
				   "CallNo: " + _lastFailedCall.getCallNo() + "; " +
				   "ActionNo: " + _lastFailedCall.getActionNo() + "; " +
				   "JobNo: " + _lastFailedCall.getRowID();
		}
		
		@Override
		protected String getDataType()
		{
			return "Job Batch";
		}
		
		@Override
		protected boolean delete() throws JSONDeletionException
		{
			JobDeletionsUnit jdUnit = new JobDeletionsUnit(DeletionJSONHandler.this._context);
			boolean bSuccess = jdUnit.deleteBatchOfJobs(_lBatchNo);
			
			if (!bSuccess)
			{
				// Must be assigned before generateDeletionException runs, because that method
				// calls getKeyVals, which reads these details.
				_lastFailedCall = jdUnit.getLastFailedCallDetails();
				throw generateDeletionException();
			}
			
			return bSuccess;
		}
	}
	
	/**
	 * Removes the pairing of one product with one checklist item, matching both ProductCode and
	 * ChecklistCode.
	 */
	private class ProductChecklistDeletion extends JSONDeletionObject
	{
		private final String _strProdCode;
		private final String _strCheckCode;
		
		public ProductChecklistDeletion(JSONObject jDeletion)
		{
			super(DataModule.ProductChecklist.Uri, new String[] { "ProductCode", "ChecklistCode" });
			_strProdCode = toString(jDeletion, "PRODCODE");
			_strCheckCode = toString(jDeletion, "CHECKLISTCODE");
			setValues(new String[] { _strProdCode, _strCheckCode });
		}
		
		@Override
		protected String getKeyVals()
		{
			return "ProductCode: " + _strProdCode + "; " +
				   "ChecklistCode: " + _strCheckCode;
		}
		
		@Override
		protected String getDataType()
		{
			return "Product Checklist";
		}
	}
	
	
	
	/**
	 * Base for every deletion kind. Subclasses pass the URI and key column names to the
	 * constructor, then call setValues with the values in the same order. They also supply the
	 * label and key text used in progress and error messages.
	 */
	private abstract class JSONDeletionObject extends ServerResponse
	{
		private final Uri _uri;
		private final String[] _lstKeyFields;
		private String[] _lstValues;
		
		public JSONDeletionObject(Uri uri, String[] lstKeyFields)
		{
			_uri = uri;
			_lstKeyFields = lstKeyFields;
		}
		
		public void setValues(String[] lstValues)
		{
			_lstValues = lstValues;
		}
		
		/**
		 * Reports progress, then asks the shared DeletionsUnit to delete the rows where each key
		 * column equals its value. A false result becomes a JSONDeletionException, so the caller's
		 * loop records it and moves on.
		 */
		protected boolean delete() throws JSONDeletionException
		{
			DeletionJSONHandler.this.updateProgress("Deleting " + getDataType() + " [" + getKeyVals() + "]");
			
			boolean bSuccess = _delUnit.deleteRecord(_lstKeyFields, _lstValues, _uri);
			
			if (!bSuccess)
			{
				throw generateDeletionException();
			}
			
			return bSuccess;
		}
		
		/**
		 * Captures getDataType and getKeyVals at the moment of failure.
		 */
		protected JSONDeletionException generateDeletionException()
		{
			return new JSONDeletionException(getDataType(), getKeyVals());
		}
		
		protected abstract String getDataType();
		protected abstract String getKeyVals();
	}
	
	
	/**
	 * Carries only a type label and key text; no message or cause is set.
	 */
	private class JSONDeletionException extends Exception
	{
		private static final long serialVersionUID = 2080291378378262066L;
		private final String _strDeletionType;
		private final String _strKeyVals;
		
		public JSONDeletionException(String strDeletionType, String strKeyVals)
		{
			_strDeletionType = strDeletionType;
			_strKeyVals = strKeyVals;
		}
		
		public String getDeletionType()
		{
			return _strDeletionType;
		}
		
		public String getKeyVals()
		{
			return _strKeyVals;
		}
	}
}
