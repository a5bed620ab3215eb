/*
 * Fills list rows of parts used with each record's product code, quantity used and description,
 * and keeps producing rows when the cursor is closed or stale. getView checks the cursor first and
 * falls back to emptyRow, which reuses or inflates a row and binds it against the closed cursor so
 * bindView writes empty strings. newView binds right after inflating, so every view it returns
 * already carries text. A StaleDataException is logged in bindView and getView instead of reaching
 * the list.
 */
package com.evtator.oncall.tabs.parts;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class PartsUsedRowAdapter extends CursorAdapter {

    public PartsUsedRowAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MBSTextView code;
        MBSTextView qty;
        MBSTextView desc;
        try{
            code = (MBSTextView) view.findViewById(R.id.CodeData);
            qty = (MBSTextView) view.findViewById(R.id.QtyData);
            desc = (MBSTextView) view.findViewById(R.id.DescriptionData);

            // Empty defaults are what a null or closed cursor leaves in the row, which is how
            // emptyRow blanks a view.
            String sCode = "";
            String sQty = "";
            String sDesc = "";

            if(cursor != null && !cursor.isClosed()){
                sCode = (MBSCursorHelper.getString(cursor, "ProductCode"));
                sQty = (MBSCursorHelper.getString(cursor, "QuantityUsed"));
                sDesc = (MBSCursorHelper.getString(cursor, "Description"));
            }

            code.setText(sCode);
            qty.setText(sQty);
            desc.setText(sDesc);
        }
        catch (StaleDataException e){
            ErrorHandling.LogException(e);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.parts_used_row_adapter, parent, false);
        bindView(v, context, cursor);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            View v = null;

            // Returns an empty row view when the cursor is closed or goes stale while the
            // row is built.
            if(!getCursor().isClosed())
                v = super.getView(position, convertView, parent);
            else
                v = emptyRow(convertView, parent);
            return v;
        }
        catch (StaleDataException ex){
            ErrorHandling.LogException(ex, "getView()");
        }
        // Reached only after a StaleDataException in getView.
        return emptyRow(convertView, parent);
    }

    private View emptyRow(View convertView, ViewGroup parent) {
        // With no view to recycle, newView inflates one and binds it in the same call.
        if(convertView == null)
            return newView(parent.getContext(), getCursor(), parent);
        bindView(convertView, parent.getContext(), getCursor());
        return convertView;
    }
}
