/*
 * Handles one piece of an attachment sent as base64 with FILESTART and FILEEND flags. VisitStore
 * hands the piece to MBSFileHelper to write into a temp file named from the call numbers, and on
 * the last piece processes that file, stores its name and marks the job's attachment as
 * downloaded.
 */
package com.evtator.mbsjson.realtime;

import android.content.Context;

import com.evtator.oncall.database.JobAttachmentStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.helperclasses.MBSFileHelper;

import org.json.JSONObject;

import java.io.File;

public class RealTimeGetAttachmentResponse extends RealTimeResponse {

	public static class AttachmentFile
	{
		public int CallNo;
		public int CallActionNo;
		public String FileName;
		public String Desc;
		public String Base64;
		public boolean FileStart;
		public boolean FileEnd;
		public int AttachmentNo;
	}

	public AttachmentFile Attachment;

	public static RealTimeGetAttachmentResponse CreateFrom(JSONObject obj)
	{
		RealTimeGetAttachmentResponse feedbackResp = new RealTimeGetAttachmentResponse();
		feedbackResp.Attachment = new AttachmentFile();
		try
		{
			// Filled separately and swapped in only after every read succeeds, so a parse error
			// leaves a blank AttachmentFile rather than a partial one.
			AttachmentFile a = new AttachmentFile();
			a.CallNo = toInt(obj,"CALLNO");
			a.CallActionNo = toInt(obj,"CALLACTIONNO");

			a.FileName = toString(obj,"FILENAME");
			a.Desc = toString(obj,"FILEDESC");
			a.Base64 = obj.optString("BASE64");
			a.FileStart = toBool(obj,"FILESTART");
			a.FileEnd = toBool(obj,"FILEEND");

			feedbackResp.Attachment = a;
		}
		catch (Exception e)
		{

		}

		return feedbackResp;
	}

	public void VisitStore(Context ct)
	{
		long jobID = MBSDBHelper.getJobID(ct.getContentResolver(),Attachment.CallNo,Attachment.CallActionNo);
		JobAttachmentStore j = new JobAttachmentStore(ct);
		JobAttachmentStore.JobAttachment att = j.Get(jobID,Attachment.FileName);
		if(!att.DownloadFromServerComplete) {
			MBSFileHelper.fileSaveInfo ssi = MBSFileHelper.writeBase64StringToTempFile(Attachment.Base64, baseFileName(Attachment.FileName), Attachment.FileStart, "CALL" + Attachment.CallNo + "-" + Attachment.CallActionNo);

			// The piece is written before this check; with no matching job the store is not
			// updated.
			if (jobID == -1)
				return;

			if (Attachment.FileEnd == false) {
				att.DownloadFromServerComplete = false;
			}

			if (!ssi.isSuccess())
				return;

			if (Attachment.FileEnd == true) {
				// On the final piece the temp file is processed; an empty returned name keeps the
				// download marked incomplete.
				att.FileName = MBSFileHelper.processBase64File(ssi.getFilePath());

				if(!att.FileName.equals(""))
					att.DownloadFromServerComplete = true;
			}

			j.Update(att);

			// Reads the row back by job and server name and throws if the new file name was not
			// stored.
			JobAttachmentStore.JobAttachment ch = j.Get(att.JobNumber, att.ServerFileName);                   //check this update took place

			if(att.FileName.compareTo(ch.FileName) != 0) throw new RuntimeException("erm");
		}


	}


	/**
	 * Keeps only the last path part, with backslashes as separators: docs\a.pdf gives a.pdf, "."
	 * and ".." give an empty string, and null gives null.
	 */
	private static String baseFileName(String fileName)
	{
		if (fileName == null)
			return null;
		String name = new File(fileName.replace('\\', '/')).getName();
		if (name.equals("..") || name.equals("."))
			return "";
		return name;
	}

	public static String getType()
	{
		return "ATTACHMENT";

	}
}
