/*
 * Cursor adapter for the equipment and system checklist rows shown by CheckList. bindView reads
 * one cursor row into the checkbox, description, remarks, text-required icon and N/A button. It
 * tags the views with a ChecklistData holding the row id and description. Its listeners use that
 * id to write ticks and "N/A" remarks straight to the checklist content provider. The adapter
 * starts with no cursor until CheckList swaps one in from its loader.
 */
package com.evtator.oncall.tabs.checklist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobchecklistContentProvider;

class ChecklistRowAdapter extends CursorAdapter {
	private final Activity _context;
	/**
	 * Fixed at construction from the configuration; setEnabled changes only _bEnabled.
	 */
	private final boolean _bShowNA; 
	private boolean _bEnabled;
	
	public class ChecklistData {
		private final String _description;
		private final long _rowID;
		
		public ChecklistData(long rowID, String text) {
			_description = text;
			_rowID = rowID;
		}

		public String getDescription() {
			return _description;
		}

		public long getRowID() {
			return _rowID;
		}
	}
	
	public ChecklistRowAdapter(Activity context, boolean blnEnabled, boolean blnShowNA) {
		// With a null cursor and no flags, rows appear only after swapCursor is called with loader
		// data.
		super(context, null, 0);
		_context = context;
		_bEnabled = blnEnabled;
		_bShowNA = blnShowNA;
	}

	@Override
	public void bindView(View rowView, final Context context, Cursor data) {

        String strCheckText = MBSCursorHelper.getString(data, "Description");
        long _id = MBSCursorHelper.getLong(data, "_id");

		CheckBox chkChecked = (CheckBox) rowView.findViewById(R.id.chkChecked);
		ImageView imgTextRequired = (ImageView) rowView.findViewById(R.id.imgTextRequired); 
		TextView edtRemarks = (TextView) rowView.findViewById(R.id.edtRemarks);
		Button btnNA = (Button) rowView.findViewById(R.id.btnNA);
		TextView lblChechText = (TextView) rowView.findViewById(R.id.lblCheckText);
		
		if (_bShowNA)
			btnNA.setVisibility(View.VISIBLE);
			else
				btnNA.setVisibility(View.GONE);
		
		// The enabled state applies at bind time, so a setEnabled call takes effect on rows bound
		// afterwards.
		chkChecked.setEnabled(_bEnabled);
		btnNA.setEnabled(_bEnabled);

		boolean bChecked = MBSCursorHelper.getBoolean(data, "Checked");
		boolean bTextRequired = MBSCursorHelper.getBoolean(data, "TextRequired");
		String strText = MBSCursorHelper.getString(data, "Text");
		
		chkChecked.setChecked( bChecked);
		lblChechText.setText(strCheckText);
		edtRemarks.setText(strText);
		
		
		// The icon is hidden when text is not required. Otherwise it shows text_req while the
		// remarks are empty and text_taken once any remarks exist.
		if (bTextRequired)
		{
			imgTextRequired.setVisibility(View.VISIBLE);
			if (strText.equalsIgnoreCase("")) 
				{
					imgTextRequired.setImageResource(R.drawable.text_req);	
				} else
				{
					imgTextRequired.setImageResource(R.drawable.text_taken);
				}
		} else {
			imgTextRequired.setVisibility(View.GONE);
		}

        chkChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox chkChecked = (CheckBox) view;
                boolean blnChecked = chkChecked.isChecked();

                // The id comes from the tag set at the end of bindView, so it names the row this
                // view was last bound to.
                long _id = ((ChecklistData) chkChecked.getTag()).getRowID();
                final Uri uri = JobchecklistContentProvider._ID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(_id)).build();
                ContentValues values = new ContentValues();
                boolean bDateEmpty = false;

                MBSDateTime checkdate = null;

                // On a tick, an existing DateChecked is kept and an empty one is replaced with the
                // rounded current time. On an untick, only Checked is written.
                if (blnChecked) {
                    final String[] lstCols = {
                            "DateChecked"
                    };
                    Cursor data = MBSDBHelper.fetchRecords(_context.getContentResolver(), uri, lstCols, null, null, null);

                    checkdate = MBSCursorHelper.getDate(data, "DateChecked");
                    if (checkdate.isEmpty()) {
                        bDateEmpty = true;
                        checkdate = MBSDateTime.getNowRounded();
                    }
                    data.close();
                }

                values.put("Checked", blnChecked);

                if (bDateEmpty)
                    values.put("DateChecked", checkdate.toDBStorageVal());

                // Checked and, when needed, the date go in a single update, and the list refreshes
                // through the loader watching the checklist table.
                _context.getContentResolver().update(uri, values, null, null);

            }
        });

		btnNA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button 	btnNA = (Button) v;
		        long _id =((ChecklistData) btnNA.getTag()).getRowID(); 
		        final Uri uri = JobchecklistContentProvider._ID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(_id)).build();
		        
		        ContentValues values = new ContentValues();
		        // Writes "N/A" to the remarks in the database only; the visible text changes when
		        // the row is rebound.
		        values.put("Text", "N/A");
		        _context.getContentResolver().update(uri, values, null, null );
			}
		});
		
    	// Assign the data to the tag, so we can tell which record we're on
    	// when the listener is fired off
        ChecklistData tag = new ChecklistData(_id,strCheckText );
        // CheckList's item click listener reads this row tag for the description.
        rowView.setTag(tag);
        btnNA.setTag(tag);
        chkChecked.setTag(tag);

	}

	@Override
	public View newView(Context context, Cursor data, ViewGroup parent) {

        View rowView = LayoutInflater.from(_context).inflate(R.layout.checklist_row, parent, false);
        // Binds immediately, so the new row has its views filled and tagged before it is returned.
        bindView(rowView, _context, data);
		return rowView;
	}

	public void setEnabled(boolean blnEnabled)
	{
		_bEnabled = blnEnabled;
	}

}
