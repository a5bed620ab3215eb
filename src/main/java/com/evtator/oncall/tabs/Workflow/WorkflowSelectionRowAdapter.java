package com.evtator.oncall.tabs.Workflow;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.oncall.database.MBSCursorHelper;

/**
 * Shows one row per workflow of a job: its name with its description below.
 */
public class WorkflowSelectionRowAdapter extends CursorAdapter {

    public WorkflowSelectionRowAdapter(Context context, Cursor c) {
        // Flags 0: no content observer and no requery; WorkflowTab builds a new adapter on resume.
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        ((TextView) view.findViewById(android.R.id.text1)).setText(MBSCursorHelper.getString(c, "WorkflowName"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(MBSCursorHelper.getString(c, "WorkflowDescription"));

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);

    }
}
