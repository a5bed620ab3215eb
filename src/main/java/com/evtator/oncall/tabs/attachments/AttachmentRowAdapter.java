package com.evtator.oncall.tabs.attachments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.io.File;
import java.util.Locale;

/**
 * Lists the attachments of one job; each row shows the file name, optional description, size in
 * kb, and either the send-back checkbox or a download button.
 */
public class AttachmentRowAdapter extends CursorAdapter
{
	public AttachmentRowAdapter(final Context pContext, final Cursor pCursor)
	{
		// Flags 0 means no auto-requery and no content observer; fresh cursors come from the
		// owning activity's loader.
		super(pContext, pCursor, 0);
	}

	/**
	 * bindView
	 *
	 * This will take a View that has a Cursor set to it, and sets all the values on that view - like a normal adapter.
	 */
	public void bindView(final View view, final Context context, final Cursor cursor)
	{
		TextView txtAttachmentName = view.findViewById(R.id.txtAttachmentName);
		TextView txtAttachmentDescription = view.findViewById(R.id.txtDescription);
		final Button MissingDataButn = view.findViewById(R.id.btnMissingData);
		CheckBox chkSendToCASH = view.findViewById(R.id.chkSendToCASH);
		TextView sizeData = view.findViewById(R.id.txtSizeData);

		AttachmentDetails_Static.MimeType mt = AttachmentDetails_Static.MimeType.mtUnknown;

		String sAttachmentName = "", sDescription="";
		Boolean bServerFile = false, bDownloadFromServerComplete = false, bSendBackToCash = false;

		long lRowID = -1, filesize = 0;
		// With a null cursor the row keeps its defaults: empty name, unknown mime type, row id -1,
		// size 0 and a hidden description.
		if (cursor != null)
		{
			String sPath = MBSCursorHelper.getString(cursor, "FileName");
			File f = new File(sPath);
			sAttachmentName = f.getName();
			// An empty name keeps mtUnknown, which the tab opens with the general details screen.
			if (!sAttachmentName.equals(""))
			{
				mt = AttachmentDetails_Static.getSimpleMimeType(sAttachmentName);
			}
			lRowID = MBSCursorHelper.getLong(cursor, "_id");
			sDescription = MBSCursorHelper.getString(cursor, "Description");
			bSendBackToCash = MBSCursorHelper.getBoolean(cursor, "SendBackToOffice");
			// Whole kb, truncated: a 1,500 byte file shows as 1 kb. A file that does not exist
			// gives 0.
			filesize = f.length() / 1024;

			bServerFile = MBSCursorHelper.getBoolean(cursor, "IsServerFile");
			bDownloadFromServerComplete = MBSCursorHelper.getBoolean(cursor, "DownloadFromServerComplete");

			// A server file that has not been downloaded has no local file yet. Sending back is
			// hidden, the download button is shown, and the size comes from ServerFileSize.
			if (bServerFile && !bDownloadFromServerComplete){
				chkSendToCASH.setVisibility(View.GONE);
				MissingDataButn.setVisibility(View.VISIBLE);
				// Shown as is under the same "kb" label, with no division.
				filesize = MBSCursorHelper.getInt(cursor, "ServerFileSize");
			}
			else{
				MissingDataButn.setVisibility(View.GONE);
				chkSendToCASH.setVisibility(View.VISIBLE);
			}

		}
		if (sDescription.equals("")){
			txtAttachmentDescription.setVisibility(View.GONE);
		}
		else{
			txtAttachmentDescription.setVisibility(View.VISIBLE);
			txtAttachmentDescription.setText(sDescription);
		}

		txtAttachmentName.setText(sAttachmentName);
		chkSendToCASH.setChecked(bSendBackToCash);
		// Grouped by the device locale, e.g. 12345 shows as "12,345 kb" in English.
		sizeData.setText(String.format(Locale.getDefault(), "%,d kb", filesize));

		// AttachmentsTab.onItemClick reads this tag to choose the details screen for the row.
		view.setTag(new attachmentData(mt));
		// The row id travels on the checkbox so the click handler knows which record to update; it
		// is -1 when there was no cursor.
		chkSendToCASH.setTag(lRowID);

		chkSendToCASH.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox chk = (CheckBox) v;
				// The tag is always a Long here because it is set just before this listener is
				// attached.
				long lJobID = (Long)chk.getTag();
				boolean bSetCheck = chk.isChecked();

				ContentValues values = new ContentValues();
                    values.put("SendBackToOffice", bSetCheck);



				// Writes only the SendBackToOffice flag of this one attachment record.
				MBSDBHelper.updateRecord(context.getContentResolver(), values, uri, lJobID);
			}
		});

		// Read the ids now - the shared cursor will have moved to another row by the time the button is clicked
		final long lJobNumber = cursor != null ? MBSCursorHelper.getLong(cursor, "JobNumber") : -1;
		final long lAttachmentNo = cursor != null ? MBSCursorHelper.getLong(cursor, "AttachmentNo") : -1;

		MissingDataButn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Both ids are -1 when the row was bound without a cursor.
				Toast.makeText(v.getContext(), "Ok Download File!", Toast.LENGTH_SHORT).show();

				Intent attachDownLoader = new Intent(v.getContext(), AttachmentDownloader.class);
				long lJobID = lJobNumber;
				long lAttachmentID = lAttachmentNo;
				attachDownLoader.putExtra("JobId", lJobID);
				attachDownLoader.putExtra("AttachmentNo", lAttachmentID);
				v.getContext().startActivity(attachDownLoader);
			}
		});

		}

	/**
	 * newView
	 *
	 * This is the function that is called by the underlying layer to create a new view. The new view is inflated from the layout, bound with the
	 * data from the cursor and passed back.
	 *
	 */
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent)
	{
		// get a new view from the layout inflater
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.attachment_row, parent, false);
        bindView(view, context, cursor);
        return view;
	}

	/**
	 * attachmentData
	 *
	 * This is simple a container to hold the information for the attachment - basically this is the mime type.
	 *
	 */
	public static class attachmentData
	{
		private final AttachmentDetails_Static.MimeType _mt;

		public attachmentData(final AttachmentDetails_Static.MimeType pMT)
		{
			_mt = pMT;
		}

		public AttachmentDetails_Static.MimeType getMimeType()
		{
			return _mt;
		}
	}
	/**
	 * JobAttachments table that the send-back checkbox updates.
	 */
	private final Uri uri = DataModule.JobAttachments.Uri;
}
