/*
 * Binds each row of a jot-forms cursor to a one-line list row showing the form's Title column.
 * newView inflates jotforms_row and fills it at once through bindView. When a row view is reused,
 * CursorAdapter calls bindView again.
 */
package com.evtator.oncall.tabs.Jot;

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

public class JotFormsRowAdapter extends CursorAdapter {

    public JotFormsRowAdapter(Activity context, Cursor c) {
        // Flags 0 means the adapter neither requeries nor watches the cursor; it only reads the
        // cursor it is given.
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        // Form title
        TextView tvSysDesc = (TextView) view.findViewById(R.id.title);

        String title = MBSCursorHelper.getString(c, "Title");

        tvSysDesc.setText(title);

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        // Inflate a new view
        View row = LayoutInflater.from(context).inflate(R.layout.jotforms_row, parent, false);

        // Bind the data and return the new view
        bindView(row, context, c);
        return row;

    }
}
