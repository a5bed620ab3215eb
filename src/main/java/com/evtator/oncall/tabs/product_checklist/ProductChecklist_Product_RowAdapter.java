/*
 * Cursor adapter for product rows that shows code, description, serial number, warranty date and a
 * checklist-state icon. bindView reads the row's columns and asks EquipmentChecklistHelper for the
 * icon, using the job and equipment numbers given to the constructor plus the row's ItemNo. It
 * stores everything in a new ProdHolder set as the view's tag, which the product list fragment
 * reads to get the item number of a tapped or first row.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class ProductChecklist_Product_RowAdapter extends CursorAdapter {

	private final long _lJobID;
	private final long _lEquipNo;

	private final ContentResolver _resolver;
	
	public ProductChecklist_Product_RowAdapter(Context context, Cursor c,	
			long lJobID, long lEquipNo, ContentResolver resolver) {
		
		super(context, c, 0);
		_lJobID = lJobID;
		_lEquipNo = lEquipNo;
		_resolver = resolver;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		// A new holder is created on every bind and replaces the earlier tag, so the tag always
		// reflects the row bound last.
		ProdHolder ph = new ProdHolder(view);
		view.setTag(ph);
		
		final String strCode = MBSCursorHelper.getString(c, "ProductCode");
		final String strDescription = MBSCursorHelper.getString(c, "Description");
		final String strSerialNo = MBSCursorHelper.getString(c, "SerialNo");
		final MBSDateTime dtWarranty = MBSCursorHelper.getDate(c, "WarrantyDate");
		final long lItemNo = MBSCursorHelper.getLong(c, "ItemNo");
		
		// One lookup through the content resolver for each bound row.
		final int iStateIcon = EquipmentChecklistHelper.getEquipmentChecklistIcon(_lJobID, _lEquipNo, lItemNo, _resolver);
		
		ph.setCode(strCode);
		ph.setDescription(strDescription);
		ph.setSerialNo(strSerialNo);
		ph.setWarrantyDate(dtWarranty);
		ph.setItemNo(lItemNo);
		ph.setStateIcon(iStateIcon);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup viewgroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.prod_checklist_prod_row, viewgroup, false);
		// newView binds the row straight away, so the tag and holder exist as soon as the view is
		// created.
		bindView(v, context, c);
		
		return v;
	}

	/**
	 * Keeps the row's views along with the item number and warranty date, which cannot be read
	 * back from the displayed text.
	 */
	static class ProdHolder {
		private final TextView CodeData;
		private final TextView DescriptionData;
		private final TextView SerialNoData;
		private final TextView WarrantyDateData;
		
		private MBSDateTime _dtWarranty;
		private final ImageView imgState;
		
		private long _lItemNo;
		
		public ProdHolder(View v) {
			CodeData = (TextView) v.findViewById(R.id.CodeData);
			DescriptionData = (TextView) v.findViewById(R.id.DescriptionData);
			SerialNoData = (TextView) v.findViewById(R.id.SerialNoData);
			WarrantyDateData = (TextView) v.findViewById(R.id.WarrantyDateData);
			imgState = (ImageView)v.findViewById(R.id.imgState);
		}
		
		public String getCode() { return CodeData.getText().toString(); }
		public void setCode(String strCode) { CodeData.setText(strCode); }
		
		public String getDescription() { return DescriptionData.getText().toString(); }
		public void setDescription(String strDescription) { DescriptionData.setText(strDescription); }
		
		public String getSerialNo() { return SerialNoData.getText().toString(); }
		public void setSerialNo(String strSerialNo) { SerialNoData.setText(strSerialNo); }
		
		public MBSDateTime getWarrantyDate() { return _dtWarranty; }
		public void setWarrantyDate(MBSDateTime dt) { 
			_dtWarranty = dt; 
			// The stored date is kept as is, and the label shows its display form.
			WarrantyDateData.setText(_dtWarranty.toDisplayDate());
		}
		
		public long getItemNo() { return _lItemNo; }
		public void setItemNo(long l) { _lItemNo = l;}
		
		public void setStateIcon(int iStateIconRes) {
			int iStateIcon = iStateIconRes;
			
			// -1 means no checklist state icon; show the green mark instead
			if (iStateIconRes == EquipmentChecklistHelper.NO_CHECKLIST) { iStateIcon = R.drawable.ic_menu_mark_green; }
			// Any value other than the no-checklist sentinel is used directly as a drawable
			// resource id.
			imgState.setImageResource(iStateIcon);
			
		}		
	}			
}
