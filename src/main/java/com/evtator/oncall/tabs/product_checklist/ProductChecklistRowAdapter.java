/*
 * Binds each equipment checklist row to a checkbox, a description, a comments text and a
 * text-required icon, and writes taps straight back to the database. Every bound checkbox and N/A
 * button carries a ProdChecklistData tag with the row's _id and shares this adapter as click
 * listener; onClick tells the two apart by view id and updates that one row through the content
 * resolver. The enabled and show-N/A flags are fixed at construction and applied to every row as
 * it is bound.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

public class ProductChecklistRowAdapter extends CursorAdapter implements View.OnClickListener {

    /**
     * Kept to reach the content resolver from onClick, which receives only the clicked view.
     */
    private final Context _context;

    private final boolean _bEnabled;

    private final boolean _bShowNA;

    /**
     * Used both to find the views in bindView and to tell clicks apart in onClick, so these must
     * match the ids in the row layout.
     */
    private final int CHK_ID = R.id.chkChecked;

    private final int BTN_ID = R.id.btnNA;

    public ProductChecklistRowAdapter(Activity context, Cursor c, boolean bEnabled, boolean bShowNA) {
        super(context, c, 0);
        _context = context;
        _bEnabled = bEnabled;
        _bShowNA = bShowNA;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckBox checked = (CheckBox) view.findViewById(CHK_ID);
        ImageView textreq = (ImageView) view.findViewById(R.id.imgTextRequired);
        TextView edtText = (TextView) view.findViewById(R.id.edtRemarks);
        Button naBtn = (Button) view.findViewById(BTN_ID);
        TextView txtDescription = (TextView) view.findViewById(R.id.lblCheckText);

        if (_bShowNA) {
            naBtn.setVisibility(View.VISIBLE);
        } else {
            naBtn.setVisibility(View.GONE);
        }
        checked.setEnabled(_bEnabled);
        naBtn.setEnabled(_bEnabled);

        long lID = MBSCursorHelper.getLong(cursor, "_id");
        String sDesc = MBSCursorHelper.getString(cursor, "Description");
        boolean bChecked = MBSCursorHelper.getBoolean(cursor, "Checked");
        boolean bTextReq = MBSCursorHelper.getBoolean(cursor, "TextRequired");
        String sComments = MBSCursorHelper.getString(cursor, "Comments");

        checked.setChecked(bChecked);
        txtDescription.setText(sDesc);
        edtText.setText(sComments);

        // The icon shows only for rows needing text: text_req while the comment is empty,
        // text_taken once any comment exists, such as after the N/A button writes one.
        if (bTextReq) {
            textreq.setVisibility(View.VISIBLE);
            if (sComments.equalsIgnoreCase(""))
                textreq.setImageResource(R.drawable.text_req);
            else
                textreq.setImageResource(R.drawable.text_taken);
        } else {
            textreq.setVisibility(View.GONE);
        }

        ProdChecklistData data = new ProdChecklistData(lID, sDesc, bTextReq);

        // Tags are replaced on every bind so a recycled view always points at the _id of the row
        // it now shows.
        checked.setTag(data);
        checked.setOnClickListener(this);

        naBtn.setTag(data);
        naBtn.setOnClickListener(this);

        naBtn.setEnabled(_bEnabled);
        checked.setEnabled(_bEnabled);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.checklist_row, parent, false);
        bindView(v, context, cursor);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == CHK_ID) {
            CheckBox chkChecked = (CheckBox) v;
            // The checkbox has already toggled when its click listener runs, so the stored value
            // is the box's new state.
            boolean bChecked = chkChecked.isChecked();

            long lID = ((ProdChecklistData) chkChecked.getTag()).getRowID();

            ContentValues values = new ContentValues();
            values.put("Checked", bChecked);

            MBSDBHelper.updateRecord(_context.getContentResolver(),
                                     values,
                                     DataModule.SystemEquipProdChecklist.Uri, 
                                     lID);
        } else if (v.getId() == BTN_ID) {
            Button btnNA = (Button) v;
            long lID = ((ProdChecklistData) btnNA.getTag()).getRowID();

            ContentValues values = new ContentValues();
            // The Java literal is N, a backslash, A; storing any non-empty comment clears both the
            // warning and the error flag that EquipmentChecklistHelper computes for this row.
            values.put("Comments", "N\\A");

            MBSDBHelper.updateRecord(_context.getContentResolver(), 
                                     values,
                                     DataModule.SystemEquipProdChecklist.Uri,
                                     lID);
        }
    }

    /**
     * Per-row tag; only the row id is read back, in onClick.
     */
    public class ProdChecklistData {

        private final long _rowID;

        private final String _description;

        private final boolean _textReq;

        public ProdChecklistData(long rowID, String description, boolean textRequired) {
            _description = description;
            _rowID = rowID;
            _textReq = textRequired;
        }

        /**
         * @return the _description
         */
        public String getDescription() {
            return _description;
        }

        /**
         * @return the rowID
         */
        public long getRowID() {
            return _rowID;
        }

        public boolean isTextReq() {
            return _textReq;
        }

    }

}
