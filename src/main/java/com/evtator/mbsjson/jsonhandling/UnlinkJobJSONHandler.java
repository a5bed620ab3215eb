/*
 * Reads the JOBS array and passes each call number and call action number pair to
 * TableJobs.unlinkJob, reporting progress after each one. Any exception is logged and gives false,
 * but jobs unlinked before the failure stay unlinked.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.database.tables.TableJobs;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlinkJobJSONHandler extends MBSJSONHandler {

	public static final String TYPE = "UNLINKJOBS";


	public UnlinkJobJSONHandler(Context c) {
		super(c);
	}

	@Override
	public boolean doParseJSON(JSONObject j) {
		TableJobs jobs = new TableJobs();
		boolean bRet = false;

		// Unlink every job listed in the response
		try {

			JSONArray mainarray = j.getJSONArray("JOBS");
			JSONObject jsonObject;

			for (int i = 0; i < mainarray.length(); i++) {
				jsonObject = mainarray.getJSONObject(i);

				int nCallNo = MBSJSONHandler.toInt(jsonObject, "CALLNO");
				int	nCallActionNo = MBSJSONHandler.toInt(jsonObject, "CALLACTIONNO");

				jobs.unlinkJob(_context, nCallNo, nCallActionNo);
				
				// The shown count is the zero-based index i, so the final message reads one less
				// than the length.
				updateProgress("Unlinked Job ["+Integer.toString(nCallNo)+"/"+ Integer.toString(nCallActionNo) + "]\n\nProgress: "+i+"\\"+mainarray.length());
			}

			// Reached only when every element has been processed.
			bRet = true; // success
		} catch (Exception e) {
			ErrorHandling.LogException(e);
			e.printStackTrace();
		}
		return bRet;
	}
}
