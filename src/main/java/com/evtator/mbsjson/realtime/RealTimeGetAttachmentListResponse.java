/*
 * Reads the server's list of a job's attachments and records in the local attachment store each
 * listed file the device does not yet hold. CreateFrom builds one Attachment per FILES entry;
 * VisitStore finds the job, compares file names with stored attachments and adds a server-file
 * row, marked not downloaded, for each file with no match.
 */
package com.evtator.mbsjson.realtime;

import android.content.Context;

import com.evtator.oncall.database.JobAttachmentStore;
import com.evtator.oncall.database.MBSDBHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetAttachmentListResponse extends RealTimeResponse{

	public ArrayList<Attachment> Attachments;

	public static class Attachment
	{
		public String FileName;
		public int AttachmentNumber;
		public int CallNo;
		public int CallActionNo;

		public int FileSizeKB;
	}

	public static RealTimeGetAttachmentListResponse CreateFrom(JSONObject ob)
	{
		RealTimeGetAttachmentListResponse r = new RealTimeGetAttachmentListResponse();
		r.Attachments = new ArrayList<>();
		try
		{
			// getJSONArray throws when FILES is absent, so the catch leaves an empty list; an
			// error inside the loop keeps the entries added before it.
			JSONArray an = ob.getJSONArray("FILES");
			if (an != null)
			{
				for (int i = 0; i < an.length(); i++)
				{
					JSONObject atom = an.getJSONObject(i);
					Attachment a = new Attachment();
					a.FileName = toString(atom,"FILENAME");
					a.AttachmentNumber = toInt(atom,"ATTACHMENTNUMBER");
					a.CallActionNo = toInt(atom,"CALLACTIONNO");
					a.CallNo = toInt(atom,"CALLNO");
					a.FileSizeKB = toInt(atom,"SIZEKB");
					r.Attachments.add(a);
				}

			}
		}
		catch (Exception e)
		{

		}


		return r;
	}

	public void VisitStore(Context c)
	{
		if (Attachments.size() > 0) {
			Attachment a = Attachments.get(0);

			// The job is found from the first entry's call numbers only, and every new row is
			// filed under that job.
			long jobID = MBSDBHelper.getJobID(c.getContentResolver(),a.CallNo,a.CallActionNo);

			JobAttachmentStore fas = new JobAttachmentStore(c);
			ArrayList<JobAttachmentStore.JobAttachment> downloadedAttachments = fas.Get(jobID);

			//if no attached file matches the received list of attached files,
			//create a jobattachement so it can be downloaded
            for (JobAttachmentStore.JobAttachment att : downloadedAttachments)
            {
                // Stored names are cut to their last path part in memory, so a stored path such as
                // /files/CALL7-2/a.pdf compares equal to a server name a.pdf.
                att.FileName = new File(att.FileName).getName();
            }


			// The stored list is read once, so each server entry is checked only against rows
			// present before this call.
			for (Attachment serverAttachement : Attachments) {

				boolean atachmentFoundOnClient = false;

				for (JobAttachmentStore.JobAttachment att : downloadedAttachments) {

					// Matching is exact and case-sensitive on the file name.
					if (att.FileName.compareTo(serverAttachement.FileName) == 0) {
						atachmentFoundOnClient = true;
						break;

					}
				}

				if (atachmentFoundOnClient == false) {

					JobAttachmentStore.JobAttachment j = new JobAttachmentStore.JobAttachment();
					j.DownloadFromServerComplete = false;
					j.Description = serverAttachement.FileName;
					j.AttachmentNo = serverAttachement.AttachmentNumber;
					j.FileName = serverAttachement.FileName;
					j.IsServerFile = true;
					j.JobNumber = jobID;
					j.SendBackToOffice = false;
					j.ServerFileName = serverAttachement.FileName;
					j.ServerFileSize = serverAttachement.FileSizeKB;

					fas.Add(j);
				}
			}
		}


	}
	public static String getType()
	{
		return "RT_GET_ATTACHMENT_LIST";
	}
}
