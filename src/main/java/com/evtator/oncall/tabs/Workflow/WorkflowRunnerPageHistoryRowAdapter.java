/*
 * Shows the history of a workflow run, one ActionedNode per row, as the node's text followed by
 * the action taken from it. WorkflowRunnerPage builds this adapter over the runner's own
 * ActionedNodes list and calls notifyDataSetChanged after each action, so new steps appear without
 * a new adapter.
 */
package com.evtator.oncall.tabs.Workflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtator.oncall.R;
import com.evtator.oncall.workflow.ActionedNode;

import java.util.ArrayList;

public class WorkflowRunnerPageHistoryRowAdapter extends ArrayAdapter<ActionedNode> {

    public WorkflowRunnerPageHistoryRowAdapter(Context context, ArrayList<ActionedNode> users) {
        // The resource id 0 is never used, because both view methods inflate their own layout
        // instead of relying on ArrayAdapter's default.
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused. Only a null convertView causes inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.workflow_page_actions_row, parent, false);
        }

        ((TextView) convertView).setText(getItem(position).Node.Text + " - " + getItem(position).ActionNextChild);

        // The row text is the node text, " - ", and ActionNextChild joined by string
        // concatenation. For example, a node "Start Task" with ActionNextChild 1 reads "Start Task
        // - 1".
        return convertView;

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.workflow_page_actions_row, parent, false);
        }

        return convertView;
    }

}
