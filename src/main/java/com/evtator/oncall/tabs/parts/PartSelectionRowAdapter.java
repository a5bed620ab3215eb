/*
 * Turns each row of the product cursor built by PartSelection into a part_selection_row view,
 * showing the product code, the stock quantity and the description as labelled text.
 */
package com.evtator.oncall.tabs.parts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class PartSelectionRowAdapter extends CursorAdapter
{
    public PartSelectionRowAdapter(Activity context, Cursor cursor)
    {
        // Flags 0 registers no auto-requery or content observer. PartSelection swaps in a fresh
        // adapter and cursor instead.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.part_selection_row, parent, false);
        // CursorAdapter also calls bindView after newView, so a newly created row is bound twice
        // with the same text.
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView edtCode = (TextView) view.findViewById(R.id.edtProdCodeCode);
        TextView edtQuantityInStock = (TextView) view.findViewById(R.id.edtQty);
        TextView edtDescription = (TextView) view.findViewById(R.id.edtDescription);

        if(cursor!=null) {
            String code = MBSCursorHelper.getString(cursor, "ProductCode");
            String description = MBSCursorHelper.getString(cursor, "Description");
            // QuantityInStock is null when the left join found no stock row for this product, and
            // the row then reads "Stocked Elsewhere".
            String qty = "Elsewhere";
            if (!MBSCursorHelper.isNull(cursor, "QuantityInStock")){
                qty = MBSCursorHelper.getString(cursor, "QuantityInStock");
            }

            // update the views.
            edtCode.setText("Product Code: " + code);
            edtQuantityInStock.setText("Stocked " + qty);
            edtDescription.setText("Description: " + description);
        }
    }
}
