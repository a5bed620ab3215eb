/*
 * Runs one workflow step by step. It loads a workflow from a stored template row or from a
 * built-in test definition and hands it to a WorkflowRunner. The page shows the current node's
 * text, the choices that lead out of it, and the nodes acted on so far. Picking a choice passes
 * its index and the text box contents to PerformAction. The title and choices are then rebuilt
 * from the new current node, and the history list is refreshed. For a stored workflow, the
 * runner's saved state is written back to that row after every action.
 */
package com.evtator.oncall.tabs.Workflow;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.WorkflowStore;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.workflow.ActionedDataString;
import com.evtator.oncall.workflow.Workflow;
import com.evtator.oncall.workflow.WorkflowRunner;

import org.json.JSONException;

import java.util.ArrayList;

public class WorkflowRunnerPage extends MBSThemedActivity {

    MBSListView lstHistory;
    TextView tvTaskTitle;

    TextView tvTextView;
    EditText etTextBox;

    TextView tvNumberView;
    EditText etNumberBox;

    Button btnPerformSubTask;

    TextView tvCheckList;
    MBSListView lvCheckList;

    MBSListView lvActions;

    Workflow workflow;
    WorkflowRunner workflowRunner;

    WorkflowStore workflowStore;
    long lPkId;

    WorkflowRunnerPageActionsRowAdapter workflowRunnerPageActionsRowAdapter;
    WorkflowRunnerPageCheckListRowAdapter workflowRunnerPageCheckListRowAdapter;
    WorkflowRunnerPageHistoryRowAdapter workflowRunnerPageHistoryRowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.workflow_page);

        lstHistory = (MBSListView) findViewById(R.id.lstHistory);
        tvTaskTitle = (TextView) findViewById(R.id.tvTaskTitle);

        tvTextView = (TextView) findViewById(R.id.tvTextView);
        etTextBox = (EditText) findViewById(R.id.etTextBox);

        tvNumberView = (TextView) findViewById(R.id.tvNumberView);
        etNumberBox = (EditText) findViewById(R.id.etNumberBox);

        btnPerformSubTask = (Button) findViewById(R.id.btnPerformSubTask);

        tvCheckList = (TextView) findViewById(R.id.tvCheckList);
        lvCheckList = (MBSListView) findViewById(R.id.lvCheckList);

        lvActions = (MBSListView) findViewById(R.id.lvActions);

        // Popup for performing a sub task
        btnPerformSubTask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button shows only a message with an OK button that closes it. It changes no
                // workflow state.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Perform sub task");
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        });

        workflowStore = new WorkflowStore(getBaseContext());

        //Workflow

        workflow = new Workflow();

        // A list row sends its Workflow row's _id as a long. Test Workflow sends an int -1, which
        // getLongExtra reads as the default -1: no row, so this fixed workflow is run. It holds
        // three nodes (start, end, string task) and three labelled connectors.
        lPkId = getIntent().getLongExtra("pkId", -1);
        String strSerialisedWorkflow = "{\"nodes\":[{\"text\":\"Start Task\",\"type\":\"6\",\"x\":\"175\",\"y\":\"191\",\"w\":\"100\",\"h\":\"100\",\"id\":\"2\"},{\"text\":\"End task\r\n\",\"type\":\"6\",\"x\":\"595\",\"y\":\"120\",\"w\":\"100\",\"h\":\"100\",\"id\":\"3\"},{\"text\":\"String task\r\n\",\"type\":\"0\",\"x\":\"407\",\"y\":\"312\",\"w\":\"100\",\"h\":\"100\",\"id\":\"4\"}],\"connectors\":[{\"text\":\"Option 2\",\"from_node\":\"0\",\"to_node\":\"1\"},{\"text\":\"Option 1\",\"from_node\":\"0\",\"to_node\":\"2\"},{\"text\":\"end task\",\"from_node\":\"2\",\"to_node\":\"1\"}],\"version\":\"1\",\"shortestroute\":\"2\",\"longestroute\":\"3\"}";
        // Only a positive id is read from the store, so both -1 and 0 fall back to the built-in
        // definition.
        if (lPkId > 0) {
            strSerialisedWorkflow = workflowStore.getTemplate(lPkId);
        }
        workflow.Load(strSerialisedWorkflow);

        // Workflow runner

        workflowRunner = new WorkflowRunner();
        // The adapters below read the runner's current node and its history, so the workflow is
        // loaded and handed to the runner first.
        workflowRunner.Init(workflow);

        // ArrayAdapter keeps the list it is given rather than a copy, so ActionedNodes, which the
        // runner grows in place, appears after notifyDataSetChanged. Each node has its own
        // Children, so every action gives the actions list a new adapter.
        workflowRunnerPageActionsRowAdapter = new WorkflowRunnerPageActionsRowAdapter(getApplicationContext(), workflowRunner.Workflow.SelectedNode.Children );
        // The checklist starts from an empty list, so it shows no rows.
        workflowRunnerPageCheckListRowAdapter = new WorkflowRunnerPageCheckListRowAdapter(getApplicationContext(), new ArrayList<>() );
        workflowRunnerPageHistoryRowAdapter = new WorkflowRunnerPageHistoryRowAdapter(getApplicationContext(), workflowRunner.ActionedNodes );

        lstHistory.setAdapter(workflowRunnerPageHistoryRowAdapter);
        lvActions.setAdapter(workflowRunnerPageActionsRowAdapter);
        lvCheckList.setAdapter(workflowRunnerPageCheckListRowAdapter);

        tvTaskTitle.setText(workflowRunner.GetCurrentNode().Text);

        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick (AdapterView<?> parent, View view , final int pos, long id )
            {
                workflowRunner.GetCurrentNode();

                // The text box contents, exactly as typed, go with every action as its data,
                // whichever choice is picked. An empty box gives an empty string.
                String strJsonData = etTextBox.getText().toString();

                ActionedDataString actionedDataString = new ActionedDataString(strJsonData);

                // pos is the index of the tapped row in the current node's Children, which is the
                // list the actions adapter was built from.
                workflowRunner.PerformAction(pos, actionedDataString);

                tvTaskTitle.setText(workflowRunner.GetCurrentNode().Text);
                workflowRunnerPageActionsRowAdapter = new WorkflowRunnerPageActionsRowAdapter(getApplicationContext(), workflowRunner.GetCurrentNode().Children );
                lvActions.setAdapter(workflowRunnerPageActionsRowAdapter);
                workflowRunnerPageHistoryRowAdapter.notifyDataSetChanged();

                // Only a workflow from a row has an Actions column to store the run in.
                if (lPkId > 0) {
                    try {
                        // Save's result replaces the row's stored actions after each step, so the
                        // stored run matches the history on screen. A JSONException is logged, and
                        // the step still shows as done.
                        workflowStore.updateActions(lPkId, workflowRunner.Save());
                    } catch (JSONException e) {
                        ErrorHandling.LogException(e);
                    }
                }
            }
        });

        lvCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Taps on the checklist do nothing.
            public void onItemClick (AdapterView<?> parent, View view , final int pos, long id )
            {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
