/*
 * Queues a request to unlink a job. The job's call number and call action number are encrypted
 * into a JSON object and stored as an "UNLINKJOB" mobile transaction.
 */
package com.evtator.mbsjson.generation;

import android.content.ContentResolver;
import android.content.Context;

import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlinkJobJSONGeneration extends ClientMessageToServer {

	ContentResolver _contentResolver;
	
	public UnlinkJobJSONGeneration(Context context) {
		_contentResolver = context.getContentResolver();
	}
	
	public void CreateAndAddUnlinkMobileTransaction(JobsStore.Job job) {
		JSONObject unlinkJobJSON = new JSONObject(); 
		
		try {
			AddPropertyLong(unlinkJobJSON, "CALLNUMBER", job.CallNo);
			AddPropertyLong(unlinkJobJSON, "CALLACTIONNUMBER", job.CallActionNo);
			// If adding either property throws a JSONException, nothing is queued and the error is
			// only logged.
			MBSDBHelper.addToMobileTransactions(_contentResolver, "UNLINKJOB", unlinkJobJSON);
		} catch (JSONException exception) {
			ErrorHandling.LogException(exception);
		}
	}
}
