/*
 * Shows the choices that lead out of the current workflow node, one NodeConnector per row, each
 * row displaying the connector's Text. WorkflowRunnerPage builds a new instance over each node's
 * Children list and passes a tapped row's position to the runner as the action index.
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
import com.evtator.oncall.workflow.NodeConnector;

import java.util.ArrayList;

public class WorkflowRunnerPageActionsRowAdapter extends ArrayAdapter<NodeConnector> {

    public WorkflowRunnerPageActionsRowAdapter(Context context, ArrayList<NodeConnector> users) {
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

        // The row is a single TextView.
        ((TextView) convertView).setText(getItem(position).Text);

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
