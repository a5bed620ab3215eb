/*
 * Binds equipment cursor rows to list row views showing zone, description, location and sequence
 * number, plus a button whose tag is the row's _id. When the checklist flag is on, the button
 * shows an icon from EquipmentChecklistHelper for the job and the row's equipment number. It is
 * hidden instead when the helper returns -1, and tapping it opens the product checklist for that
 * row. The flag, job id and resolver come from the constructor and never change afterwards.
 */
package com.evtator.oncall.tabs.equipment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.tabs.product_checklist.EquipmentChecklistHelper;
import com.evtator.oncall.tabs.product_checklist.ProductChecklistTab;

public class EquipmentRowAdapter extends CursorAdapter {

	private final boolean _bProdChecklistEnabled;
	private final long _lJobID;
	private final ContentResolver _resolver;

	public EquipmentRowAdapter(Context context, Cursor c, boolean bProdChecklistEnabled, long lJobID, ContentResolver cr) {
		// Flags of 0 mean the adapter registers no content observer of its own; the owner swaps
		// cursors through its loader instead.
		super(context, c, 0);
		_bProdChecklistEnabled = bProdChecklistEnabled;
		_lJobID = lJobID;
		_resolver = cr;
	}



	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		MBSTextView lblZone = (MBSTextView) view.findViewById(R.id.ZoneData);
		MBSTextView lblDesc = (MBSTextView) view.findViewById(R.id.DescriptionData);
		MBSTextView lblLocation = (MBSTextView) view.findViewById(R.id.LocationData);
		MBSTextView lblSeqNo = (MBSTextView) view.findViewById(R.id.SeqNoData);

		Button button = (Button) view.findViewById(R.id.btnViewDetails);

		String zoneText = "", descText = "", locationText = "", seqNoText = "";
		long lRowID = -1;
		long lEquipNo = -1;
		if (cursor != null) {
			// A single space is the fallback for these four text columns.
			zoneText = MBSCursorHelper.getString(cursor, "Zone", " ");
			descText = MBSCursorHelper.getString(cursor, "Description", " ");
			locationText = MBSCursorHelper.getString(cursor, "Location", " ");
			seqNoText = MBSCursorHelper.getString(cursor, "MaintSeqNoTwo", " ");
			lRowID = MBSCursorHelper.getLong(cursor, "_id");
			lEquipNo = MBSCursorHelper.getLong(cursor, "EquipNumber");
		}

		lblZone.setText(zoneText);
		lblDesc.setText(descText);
		lblLocation.setText(locationText);
		lblSeqNo.setText(seqNoText);

		// The long autoboxes to Long, which the cast in onClick relies on; it stays -1 when the
		// cursor is null.
		button.setTag(lRowID);
		// Visibility is set in every branch because row views are reused. Without this, a button
		// hidden for one row would stay hidden on the next row bound to that view.
		if(!_bProdChecklistEnabled){
			button.setVisibility(View.GONE);
		}
		else{
			button.setVisibility(View.VISIBLE);
			int res = EquipmentChecklistHelper.getEquipmentChecklistIcon(_lJobID, lEquipNo, _resolver);
			// Unlike EquipmentDetail, which substitutes a green mark, a result of -1 here hides
			// the button.
			if(res == -1){
				button.setVisibility(View.GONE);
			}
			else{
				button.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The id is read from the tag at click time, so it follows whatever row was
					// last bound to this view.
					long lID = (Long) view.getTag();
					Intent intent = ProductChecklistTab.createIntent(context, _lJobID, lID, null);
					((Activity)context).startActivity(intent);
				}
			});
		}


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.equipment_list_row, viewGroup, false);
		bindView(view, context, cursor);
		return view;
	}

}
