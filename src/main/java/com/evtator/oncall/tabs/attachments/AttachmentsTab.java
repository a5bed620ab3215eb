package com.evtator.oncall.tabs.attachments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentListResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobAttachmentStore;
import com.evtator.oncall.database.JobDeletionsUnit;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobattachmentsContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.helperclasses.MBSUriHelper;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Shows the current job's attachments and, when a quota is configured, the kb still free. Photos
 * or picked files are added, and server-side attachments are fetched.
 */
public class AttachmentsTab extends MBSFragmentActivity_NoSave implements AdapterView.OnItemClickListener, MBSListView.MBSListViewCursorUpdatedListener
{
	/**
	 * onCreate
	 *
	 * Set up the view, the attachment directory and the space remaining display, restore any saved camera state and start loading the
	 * attachments for the current job.
	 *
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.attachments_tab);

		// Runs before anything that adds files, because camera and file-browser results are
		// written into this directory.
		setAttachmentPath();

		_lstAttachments = findViewById(R.id.lstAttachments);
		_lblSpaceRemaining = findViewById(R.id.SpaceRemainingData);
		_progSpaceRemaining = findViewById (R.id.progSpaceRemaining);

		_lstAttachments.setNoDataText("There are no attachments for the current job.");
		_lstAttachments.setLoadingText("Loading attachments, please wait.");
		_lstAttachments.registerForContextMenu();
		// Starts with no cursor; the loader started at the end of onCreate supplies the rows.
		_lstAttachments.setAdapter(new AttachmentRowAdapter(this, null));
		_lstAttachments.setOnItemClickListener(this);

		// Quota in kb; 0 means unlimited.
		_iMaxAttachmentSize = (int) MBSDBHelper.getConfigLong(getContentResolver(), "MaxAttachmentSize_kb");

		// With no quota the cursor listener is never registered, so onUpdatedCursor never runs.
		// That also keeps its percentage from dividing by zero.
		if (_iMaxAttachmentSize == UNLIMITED_ATTACHMENTS)
		{
			_progSpaceRemaining.setVisibility(View.GONE);
			_lblSpaceRemaining.setText(R.string.Unlimited);
		}
		else
		{
			_progSpaceRemaining.setMax(_iMaxAttachmentSize);
			// _lSpaceRemaining is still 0 here; the first cursor update sets the real figure.
			_lblSpaceRemaining.setText(String.format(Locale.getDefault(), "%,d kb", _lSpaceRemaining));
			_lstAttachments.setOnUpdatedCursorListener(this);
		}

		// Reload saved information if we have been force closed etc
		if (savedInstanceState != null)
		{
			// Restores the photo target so onActivityResult can still find the photo if the
			// activity was recreated while the camera was open.
			_cameraUri = savedInstanceState.getParcelable(SavedStateFields.CAMERA_URI);
			_CurrentPhotoPath = savedInstanceState.getString(SavedStateFields.CURRENT_PHOTO_PATH);
		}

		// Loader id 0 holds this job's attachments ordered by _id; onResume and the list download
		// restart the same id.
		Uri uri = ContentUris.withAppendedId(JobattachmentsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, _lRowID);
		_lstAttachments.initLoader(0, uri, _strColumns, null, null, "_id", getSupportLoaderManager());
	}

	/**
	 * A static container class for all the fields in the saved instance state so that we don't mistakenly mis-type an instance when putting/retrieving
	 * instance data.
	 *
	 */
	private class SavedStateFields
	{
		static final String CAMERA_URI = "CAMERA_URI";
		static final String CURRENT_PHOTO_PATH = "CURRENT_PHOTO_PATH";
	}

	/**
	 * Called before the data is clobbered from instance - used to save the current state for reloading. This only runs if the activity is going to be
	 * (potentially) recreated.
	 *
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelable(SavedStateFields.CAMERA_URI, _cameraUri);
		outState.putString(SavedStateFields.CURRENT_PHOTO_PATH, _CurrentPhotoPath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Note. This is called by onCreate. Sets up the directory the attachments of the current job are kept in, creating it if needed.
	 *
	 */
	private void setAttachmentPath()
	{
		// We need a directory path to keep our attachments...
		String sPath = MBSFileHelper.getAttachmentDirForJob(_lRowID, AttachmentsTab.this);
		// Create an object from this path
		_ATT_FILE_PATH = new File(sPath);
		// Does it exist? if not, create it
		boolean bSuccess = true;
		// mkdirs returns false when the directory could not be created, which triggers the toast
		// below.
		if (!_ATT_FILE_PATH.exists())
		{
			try	{	bSuccess = _ATT_FILE_PATH.mkdirs();	}
			catch (Exception e)	{	ErrorHandling.LogException(this,e);	}
		}
		if (!bSuccess)
		{
			Toast.makeText(getApplicationContext(), "Failed to create attachment directory! [" + sPath + "]", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * onItemClick
	 *
	 * Server files that have not been downloaded yet cannot be opened. Otherwise launch the required activity dependant on the type of file.
	 *
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long iRowID)
	{
		ListView lstView = _lstAttachments.getListView();
		// The item is the adapter's cursor moved to the clicked row.
		Cursor cs = (Cursor) lstView.getItemAtPosition(position);

		Boolean isServerFile = MBSCursorHelper.getBoolean(cs, "IsServerFile");
		Boolean downloadFromServerComplete = MBSCursorHelper.getBoolean(cs, "DownloadFromServerComplete");

		// A server file has no local contents until it is downloaded, so it cannot be opened.
		if (isServerFile && !downloadFromServerComplete) {
			Toast.makeText(this, "Please Download The File Contents.", Toast.LENGTH_SHORT).show();
		}
		else
			launchAttachmentDetails(iRowID, ((AttachmentRowAdapter.attachmentData)view.getTag()).getMimeType());
	}


	/**
	 * launchAttachmentDetails
	 *
	 * Get the attachment details from the DB and, if the file is available locally, open the details activity for its type.
	 *
	 */
	private void launchAttachmentDetails(final long iRowID, final AttachmentDetails_Static.MimeType pMT)
	{
		JobAttachmentStore.JobAttachment AttachmentData = new JobAttachmentStore(this).GetRow(iRowID);

		// Same as: not a server file, or a server file that has finished downloading.
		if ((!AttachmentData.IsServerFile) || (AttachmentData.IsServerFile && AttachmentData.DownloadFromServerComplete)) {
				Intent intAttDetails;
				// Only images get a dedicated screen; every other type, including mtUnknown, opens
				// the general one.
				switch (pMT)
				{
					case mtImage:
						intAttDetails = new Intent(this, AttachmentDetails_Image.class);
						break;
					default:
						intAttDetails = new Intent(this, AttachmentDetails_General.class);
						break;
				}
				intAttDetails.putExtra("_id", iRowID);
				startActivity(intAttDetails);
		}

	}

	/**
	 * "List" fetches only the attachment list in the background. "List And DataFiles" hands the
	 * whole job to AttachmentDownloader.
	 */
	public void btnGetLatest_Click(View v){

		AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsTab.this);
		builder.setTitle("Download");
		builder.setPositiveButton("List", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface iDial, int btnID)
			{
				JobsStore jobsStore = new JobsStore(v.getContext());
				JobsStore.Job data = jobsStore.getJob(_lRowID);

				// Passed as strings because the task takes String parameters; doInBackground
				// parses them back to int.
				String intSeqNumber = Integer.toString(data.CallNumber);
				String intCallActionNumber = Integer.toString(data.CallActionNumber);

				AttachmentDownloaderTask task = new AttachmentDownloaderTask(data);
				task.execute(intSeqNumber, intCallActionNumber);
			}
		});
		builder.setNegativeButton("List And DataFiles", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface iDial, int btnID)
			{
				Intent attachDownLoader = new Intent(getBaseContext(), AttachmentDownloader.class);
				attachDownLoader.putExtra("JobId", _lRowID);
				startActivity(attachDownLoader);
			}
		});

		builder.show();
    }

	public void onResume(){

		super.onResume();
		// Reloads when returning from the details or downloader screens so their changes show.
		Uri uri = ContentUris.withAppendedId(JobattachmentsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, _lRowID);
		_lstAttachments.restartLoader(0, uri, _strColumns, null, null, "_id", getSupportLoaderManager());

	}

	class AttachmentDownloaderTask extends AsyncTask<String, Void, RealTimeGetAttachmentListResponse> {

		private final WeakReference<JobsStore.Job> reference;
		private boolean AnError = false;

		public AttachmentDownloaderTask(JobsStore.Job data) {
			reference = new WeakReference<>(data);
		}

		@Override
		protected RealTimeGetAttachmentListResponse doInBackground(String... pString){

			RealTimeGetAttachmentListResponse result = null;
			SharedPreferences prefMgr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Resources rs = getApplicationContext().getResources();
			String EngCode = prefMgr.getString(rs.getString(R.string.Options_EngineerCode), "");
			String EngPwd = prefMgr.getString(rs.getString(R.string.Options_EngineerPassword), "");

			String ServerURL = prefMgr.getString(rs.getString(R.string.Options_ServerURL), "");
			int portno = OptionsPref.getPortNo(prefMgr);

			// pString[0] is the call number and pString[1] the call action number, in the order
			// execute passes them.
			int Number = Integer.parseInt(pString[0]);
			int ActionNo = Integer.parseInt(pString[1]);

			try
			{
				CheckForUpdates upd = new CheckForUpdates(getApplicationContext(), null);
				// Logoff runs after every successful login. Any failure leaves the
				// result null and sets AnError.
				if (upd.loginRealTime(EngCode, EngPwd, ServerURL, portno))
				{
					try
					{
						result = upd.getAttachmentList(Number, ActionNo);
						result.VisitStore(getApplicationContext());
					}
					finally
					{
						upd.logoff();
					}
				}
				else
				{
					AnError = true;
				}
			}
			catch (Exception e)
			{
				AnError = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(RealTimeGetAttachmentListResponse response){

			super.onPostExecute(response);

			if (AnError)
			{
				Toast.makeText(AttachmentsTab.this, "Failed to download the attachment list.", Toast.LENGTH_LONG).show();
			}

			// refresh the list
			Uri uri = ContentUris.withAppendedId(JobattachmentsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, _lRowID);
			// The list is reloaded whether or not the fetch succeeded.
			_lstAttachments.restartLoader(0, uri, _strColumns, null, null, "_id", getSupportLoaderManager());
		}

	}
//	--------------------------------------------------------------------------------------------------------------------------------------------------
//  FILE ADDING FUNCTIONS
//	--------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * btnAddFile_Click
	 *
	 * Pick an existing file to attach.
	 */
	public void btnAddFile_Click(View view)
	{
		if (isSDCardPresent())
		{
			Intent getFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getFileIntent.setType("*/*");
			try
			{
				startActivityForResult(getFileIntent, FILE_BROWSER_REQUEST);
			}
			catch (ActivityNotFoundException e)
			{
				// If no picker is installed, the error is only logged.
				ErrorHandling.LogError(this, "You must install a file manager before using the add file function");
				ErrorHandling.LogException(e);
			}
		}
		else
		{
			showNoSDCardMessage();
		}
	}

	/**
	 * btnTakePhoto_Click
	 *
	 * Take a photo! ;O)
	 */
	public void btnTakePhoto_Click(View view)
	{
		if (isSDCardPresent())
		{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Ensure that there's a camera activity to handle the intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null)
			{
				// Create the File where the photo should go
				File photoFile = createImageFile();
				// Continue only if the File was successfully created
				if (photoFile != null)
				{
					// The camera app gets a content Uri for the file with read and write access,
					// then writes the photo into it.
					_cameraUri = MBSUriHelper.getUriForFile(this, photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraUri);
					MBSUriHelper.grantReadWritePermission(this, takePictureIntent, _cameraUri);
					startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST);
				}
			}
		}
		else
		{
			showNoSDCardMessage();
		}
	}

	/**
	 * isSDCardPresent
	 *
	 */
	private boolean isSDCardPresent()
	{
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * showNoSDCardMessage
	 *
	 * If they have no SD card, tell them.
	 *
	 */
	private void showNoSDCardMessage()
	{
		Toast.makeText(this, "You need to install an SD card to use the Attachments feature!", Toast.LENGTH_LONG).show();
	}

	/**
	 * createImageFile
	 *
	 * Gets the unique file name, puts is in an object
	 *
	 */
	private File createImageFile()
	{
		// Create an image file name
		String sFileName = "OnCall_" + MBSDateTime.getNow().toDBStorageVal() + ".jpg";
		// A unique name in the job's attachment directory keeps two photos from the same moment
		// from overwriting each other.
		sFileName = MBSFileHelper.getUniqueFileName(sFileName, _ATT_FILE_PATH);
		// Only the path is made here; the camera app creates the file.
		File image = new File(sFileName);
		// Save a file: path for use with ACTION_VIEW intents
		_CurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * saveTempFile
	 *
	 * Sometimes we need to copy an alien file (i.e. OneDrive, some other app) to our temp location. This handles getting it off another app's
	 * folder/drive. Returns the full path of the saved file, or null on failure.
	 */
	private String saveTempFile(Uri uri)
	{
		String sFileName = "";
		InputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			// Get a temp dir
			File sdcard = DataModule.getTempBasePath(this);

			// Get the stream from the original source
			fis = getContentResolver().openInputStream(uri);

			// Get the original filename
			sFileName = uri.getLastPathSegment();
			// Note, you cannot have a folder in the content URI - the URI can only return a doc ID (19 on the end) so you can not determine the file name.
			// You must resolve the file from the media store
			if (MBSFileHelper.getFileExt(sFileName).equals(""))
			{
				// Falls back to resolving the real path when the last segment has no extension.
				sFileName = MBSFileHelper.getPathFromUri(this, uri);
				if (sFileName != null)
				{
					File f = new File(sFileName);
					sFileName = f.getName();
				}
			}

			// A name that cannot be resolved makes the method toast and return null.
			if (sFileName == null || sFileName.equals(""))
			{
				throw new IOException("Failed to resolve original file name from Uri.");
			}

			// Get the receiving (output) file
			sFileName = MBSFileHelper.getUniqueFileName(sFileName, sdcard);
			File f = new File(sFileName);
			fos = new FileOutputStream(f);
			// Just file handling from now on
			byte[] buf = new byte[1024];
			boolean bDone = true;
			while (bDone)
			{
				// read returns -1 at end of stream, which ends the loop.
				int bytesRead = fis.read(buf);
				bDone = bytesRead > -1;
				if (bDone)
				{
					fos.write(buf, 0, bytesRead);
				}
			}
			fos.close();
			// Success. We can return the actual file name of an existing file
			sFileName = f.getAbsolutePath();
		}
		catch (IOException e)
		{
			Toast.makeText(this, "Failed to get file: " + e.getLocalizedMessage() + "\n\nURI: " + uri, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			sFileName = null;
		}
		finally
		{
			closeQuietly(fis);
			closeQuietly(fos);
		}
		return sFileName;
	}

	/**
	 * closeQuietly
	 *
	 * Closes the stream if there is one, logging any error.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null) return;
		try { c.close(); }
		catch (IOException e) { ErrorHandling.LogException(e); }
	}

	/**
	 * onActivityResult
	 *
	 * Called after the take photo or file browser intent returns, independent of whether we were successful or not.
	 *
	 * This function deals with all add file requests. 1002 is the File Browser, 1001 is the Camera.
	 *
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == CAMERA_PIC_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				// Process the photo here... but remember, the resultCode is RESULT_OK if a photo was successfully taken - but if it was cancelled it is
				// RESULT_CANCELLED even though there might still be a file saved in the dir declared by URI
				File f = new File(_CurrentPhotoPath);

				// Check that we aren't adding more files than allowed size allows...
				if (okToAddAttachment(f))
				{
					// Make the add record request, flagged to be sent back to the office
					ContentValues values = new ContentValues();
                        values.put("JobNumber", _lRowID);
                        values.put("FileName", _CurrentPhotoPath);
                        values.put("SendBackToOffice", true);



					long RowID = MBSDBHelper.insertRecordGetID (getContentResolver(), values, DataModule.JobAttachments.Uri);
					// -1 means the insert failed; no details screen is opened then.
					if (RowID != -1){
						launchAttachmentDetails (RowID, AttachmentDetails_Static.MimeType.mtImage);
					}
				}
				else
				{
					if (!f.delete())
					{
						String sMsg = "Failed to delete temporary file [" + f.getAbsolutePath() + "]";
						Toast.makeText(this, sMsg, Toast.LENGTH_SHORT).show();
						ErrorHandling.LogError(sMsg);
					}
				}
			}
		}
		else if (requestCode == FILE_BROWSER_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				String path = "";
				// We should be given the URI of a file to use. Content URIs are first copied to a temp file, which is deleted afterwards.
				boolean shouldDeleteTemp = false;

				// user has picked a file. Use the URI to resolve the actual file path.
				Uri uri = data.getData();

				String scheme = uri.getScheme();

				// file: Uris are read in place. content: Uris are first copied to a temp file,
				// which is deleted afterwards.
				if (scheme.equalsIgnoreCase("file"))
				{
					path = data.getData().getPath();
				}
				else if (scheme.equalsIgnoreCase("content"))
				{
					path = saveTempFile (uri);
					shouldDeleteTemp = true;
				}
				else
				{
					path = ""; //unknown URI type
				}

				// Null only when the content copy failed; saveTempFile has already shown the
				// error.
				if (path != null)
				{
					File file = new File (path);
					// Check that we aren't adding more files than allowed size allows...
					if (okToAddAttachment(file))
					{
						// Ok, we are good. Create the location to write the file to, then use the file handle from above and write out the data
						String sPathNew = MBSFileHelper.getUniqueFileName (file, _ATT_FILE_PATH);
						File fNew = new File (sPathNew);
						FileInputStream fis = null;
						FileOutputStream fos = null;
						try
						{
							fis = new FileInputStream(file);
							fos = new FileOutputStream(fNew);
							byte[] buf = new byte[1024];
							int bytesRead;
							while ((bytesRead = fis.read(buf)) != -1)
							{
								fos.write(buf, 0, bytesRead);
							}
							// close
							fos.flush();
							fos.close();
							// Save the record now we have the file saved
							// Make the add record request, flagged to be sent back to the office

							ContentValues values = new ContentValues();
                            values.put("JobNumber", _lRowID);
                            values.put("FileName", fNew.getAbsolutePath());
                            values.put("SendBackToOffice", true);



							long RowID = MBSDBHelper.insertRecordGetID (getContentResolver(), values, DataModule.JobAttachments.Uri);
							if (RowID != -1){
								// The mime type comes from the new file's name.
								launchAttachmentDetails (RowID,  AttachmentDetails_Static.getSimpleMimeType(values.getAsString("FileName")) );
							}
						}
						catch (IOException e)
						{
							ErrorHandling.LogException(e);
						}
						finally
						{
							closeQuietly(fis);
							closeQuietly(fos);
						}
					}

					// The temp copy is removed whether the attachment was accepted, rejected or
					// failed to copy.
					if (shouldDeleteTemp)
					{
						if (!file.delete())
						{
							String sMsg = "Failed to delete temporary file [" + file.getAbsolutePath() + "]";
							Toast.makeText(this, sMsg, Toast.LENGTH_SHORT).show();
							ErrorHandling.LogError(sMsg);
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * okToAddAttachment
	 *
	 * Get the file size of the file if it is there. If there is enough room left then return true, false otherwise
	 *
	 */
	private boolean okToAddAttachment(final File pFile)
	{
		// Whole kb, truncated; a missing file counts as 0.
		long lFileSize = pFile.length() / 1024;

		// Can we add it? Returns true if we are happy we can, false otherwise
		boolean bPassed = (_iMaxAttachmentSize == UNLIMITED_ATTACHMENTS) || (lFileSize <= _lSpaceRemaining);
		if (!bPassed)
		{
			// Oh dear, show an error
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setTitle("Attachment Quota Exceeded.");
			dlgAlert.setMessage("Cannot attach the selected file - file is too large for the remaining attachment space.\n\n" +
					"File Size: " + lFileSize + "kb\n" +
					"Space Remaining: " + _lSpaceRemaining + "kb");
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.show();
		}
		return bPassed;
	}

	/**
	 * onCreateContextMenu
	 *
	 * This needs to be implemented by any class that uses context menus. It will popup our delete menu item.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The delete menu is offered only for the attachment list.
		if (view.getId() == _lstAttachments.getListView().getId())
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.delete, menu);
		}
	}

	/**
	 * onContextItemSelected
	 *
	 * Fires when the context menu is selected from the users long click
	 *
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long In_id = info.id;
		if (item.getItemId() == R.id.mniDelete)
		{
			// info.id is the attachment row's _id.
			new JobDeletionsUnit(this).deleteAttachmentAndRecord(In_id);
		}
		return true;
	}

	@Override
    public boolean checkFormEnabled()   { return true; }
	@Override
    protected void enableForm(boolean pState)  { }
	@Override
    protected void fillData(int pActionID, Cursor pCursor)  { }

	@Override
	public void onUpdatedCursor(final Cursor cs)
	{
		// Sums the local size of every listed file; rows whose file does not exist add 0.
		long lTotalSize = 0;
		if (MBSCursorHelper.cursorOpen(cs))
		{
			cs.moveToFirst();
			while (!cs.isAfterLast())
			{
				String sPath = MBSCursorHelper.getString(cs, "FileName");
				File f = new File(sPath);
				lTotalSize += f.length() / 1024;
				cs.moveToNext();
			}
		}

		// Negative when over quota: a quota of 1,000 kb with 1,200 kb used shows -200.
		_lSpaceRemaining = _iMaxAttachmentSize - lTotalSize;

		_lblSpaceRemaining.setText(String.format(Locale.getDefault(), "%,d kb", _lSpaceRemaining));
		// Over quota pins the bar at full and shows the label in red.
		if (lTotalSize > _iMaxAttachmentSize)
		{
			_lblSpaceRemaining.setTextColor(COLOUR_FULL);
			_progSpaceRemaining.setProgress(_iMaxAttachmentSize);
		}
        else
		{
			_progSpaceRemaining.setProgress((int) lTotalSize);
			double dPercentUsed = ((double) lTotalSize / (double) _iMaxAttachmentSize);
			// Above 90% used turns the label orange, e.g. 4,600 of 5,000 kb is 92%.
			if (dPercentUsed * 100 > 90)
			{
				// colouring only part of the progress bar is a pita, so the label is coloured instead
				_lblSpaceRemaining.setTextColor(ContextCompat.getColor(this, COLOUR_WARNING));
			}
			else
			{
				_lblSpaceRemaining.setTextColor(COLOUR_OK);
			}
        }
	}
//------------------------------------------------------------------------------------------------------------------------------------------------------
//                                                                                                                       CONSTANTS AND FIELD MEMBERS
//------------------------------------------------------------------------------------------------------------------------------------------------------

		// Constants.
		private static final int CAMERA_PIC_REQUEST = 1001;
		private static final int FILE_BROWSER_REQUEST = 1002;
		private static final int COLOUR_FULL = Color.RED;
		private static final int COLOUR_OK = Color.GREEN;
		private static final int COLOUR_WARNING = R.color.Orange; // creating a style for a coloured progressbar is a pain!
		/**
		 * A MaxAttachmentSize_kb of 0 means no limit.
		 */
		private static final int UNLIMITED_ATTACHMENTS = 0;

		/**
		 * In kb; set only by onUpdatedCursor.
		 */
		private long _lSpaceRemaining;
		private int _iMaxAttachmentSize;
		private ProgressBar _progSpaceRemaining;
		private MBSTextView _lblSpaceRemaining;

		private Uri _cameraUri = null;                                                                          // Used in call to camera, if this was set when being recreated it will be set.
		private String _CurrentPhotoPath;                                                                       // FULL path with extension
		private File _ATT_FILE_PATH;                                                                            // Path to directory

		private MBSListView _lstAttachments;
/**
 * Projection for the loader; it must include every column the row adapter and this screen read by
 * name.
 */
@SuppressWarnings("FieldCanBeLocal")
private final String[] _strColumns = {"_id", "FileName", "Description", "SendBackToOffice", "IsServerFile","DownloadFromServerComplete","AttachmentNo","JobNumber","ServerFileSize"};
}
