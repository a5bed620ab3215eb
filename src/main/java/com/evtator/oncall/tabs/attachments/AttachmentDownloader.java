/*
 * Downloads a job's attachments from the server in a background task while showing its progress
 * text, and blocks the back button until the task ends. onCreate reads the job row and attachment
 * number from the intent extras, loads the job, and starts the task with the job's call number,
 * call action number and the attachment number. The task logs in, works out which attachments to
 * fetch, pulls each one chunk by chunk and logs off. It clears mDownloading in onPostExecute,
 * which lets back work again.
 */
package com.evtator.oncall.tabs.attachments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentListResponse;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobAttachmentStore;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentDownloader  extends MBSThemedActivity{
	
	long lJobRowID = 0;
	long lAttachmentNo = 0;
	AttachmentDownloaderTask adt;
	TextView tvProgress;
	boolean mDownloading;
	JobsStore.Job mJob;
	JobsStore mJobStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_downloader);
		setRootView(R.id.No_Access_Root);
	
		Bundle extras = getIntent().getExtras();
		lJobRowID = extras.getLong("JobId");		
		lAttachmentNo = extras.getLong("AttachmentNo");
		tvProgress = (TextView)findViewById(R.id.Progress);
		mDownloading = true;
		mJob = new JobsStore(this).getJob(lJobRowID);
		adt = new AttachmentDownloaderTask(mJob);
		adt.execute(Long.toString(mJob.CallNumber), Long.toString(mJob.CallActionNumber), Long.toString(lAttachmentNo));
	}
	
	@Override
	public void onBackPressed() {
		// mDownloading is set in onCreate and cleared only in onPostExecute, so back stays blocked
		// until the task has finished, whether it succeeded or failed.
		if(!mDownloading) super.onBackPressed();
		else{			
			Toast.makeText(this, "Unable To Go Back While Downloading", Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	
	class AttachmentDownloaderTask extends AsyncTask<String, String, RealTimeGetAttachmentListResponse>{

		private final WeakReference<JobsStore.Job> reference;
		private boolean AnError = false;

		public AttachmentDownloaderTask(JobsStore.Job job){
			this.reference = new WeakReference<JobsStore.Job>(job);
		}

		@Override
		protected RealTimeGetAttachmentListResponse doInBackground(String... params) {
			//params[0] = Call Number
			//params[1] = Call Action Number
			//params[2] = Attachment Number (0 = all attachments)
			RealTimeGetAttachmentListResponse response = null;

			SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
			Resources res = getApplicationContext().getResources();


			String mEngineerCode = defaultSettings.getString(res.getString(R.string.Options_EngineerCode), "");
			String mEngineerPassword = defaultSettings.getString(res.getString(R.string.Options_EngineerPassword), "");
			String mMobileServer = defaultSettings.getString(res.getString(R.string.Options_ServerURL), "");
			int mMobilePort = OptionsPref.getPortNo(defaultSettings);

			int iJob = Integer.parseInt(params[0]);
			int iSite = Integer.parseInt(params[1]);
			int iAttachmentNo = Integer.parseInt(params[2]);

			publishProgress("Started ");

			CheckForUpdates check = null;

			try {
				check = new CheckForUpdates(getApplicationContext(), null);
				if(!check.loginRealTime(
						mEngineerCode, 
						mEngineerPassword, 
						mMobileServer, 
						mMobilePort)){
					// Thrown before the inner try, so a failed login skips logoff and the "Done "
					// message.
					throw new Exception("Unable To Login");
				}
				try{
					publishProgress("Logged In ");
					ArrayList<JobAttachmentStore.JobAttachment> arrAtt = null;

					JobAttachmentStore attstore = new JobAttachmentStore(getApplicationContext());

					// Attachment number 0 means all: the server list is fetched and stored first,
					// so the local store then holds every attachment for the job. Otherwise only
					// the one local record is fetched.
					if(iAttachmentNo == 0){

						response = check.getAttachmentList(iJob, iSite);
						if(response == null){
							throw new Exception("Please Check Your Connection And Server Software!");		
						}
						response.VisitStore(getApplicationContext());

						arrAtt = attstore.Get(lJobRowID);

					}
					else{
						arrAtt = new ArrayList<JobAttachmentStore.JobAttachment>();
						arrAtt.add(attstore.Get(lJobRowID, iAttachmentNo));
					}

					long lDownloaded = 0;

					// Only server files not already marked complete are fetched; lDownloaded
					// counts chunks across all attachments, so the progress number keeps rising
					// from one file to the next.
					for (JobAttachmentStore.JobAttachment ja : arrAtt){
						if(ja.IsServerFile){
							if (!ja.DownloadFromServerComplete){
								boolean bFirst = true;
								boolean bOK = true;
								while (bOK){
									// bFirst is true only on the first call for each attachment;
									// the loop stops at the first call that returns false.
									bOK = check.GetAttachmentChunk(iJob, iSite, ja.AttachmentNo, bFirst);

									if (bOK) {
										lDownloaded++;
										publishProgress("downloaded " + ja.FileName + " - " + Long.toString(lDownloaded));	
									}
									bFirst = false;
								}
							}
						}
					}
				}
				finally {
					// Runs after a successful login whether or not the download failed. When an
					// exception follows, the catch below publishes its message after "Done ", so
					// the error is what stays on screen.
					check.logoff();
					publishProgress("Done ");
				}
			}
			catch (Exception ex){
				AnError = true;
				publishProgress("Error: "+ex.getMessage());
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread; each message replaces the previous one rather than adding to
			// it.
			tvProgress.setText(values[0]);
		}

		@Override
		protected void onPostExecute(RealTimeGetAttachmentListResponse result) {
			mDownloading = false;
		}
	}

	

}
