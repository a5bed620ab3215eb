/*
 * Steps a user through a loaded Workflow, keeping a stack of scopes (one per subtask being run)
 * and an ordered log of ActionedNode entries. Init must be called first. PerformAction then
 * follows a chosen connector or drills into an unfinished subtask, and DrillOut pops a finished
 * subtask scope, rerunning it while its repeat count is above 1. Workflow.NodeScope and
 * SelectedNode follow the top of the stack, and Save writes the log and the stack as JSON.
 */
package com.evtator.oncall.workflow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowRunner
{
    public Workflow Workflow;

    /**
     * Index 0 is the root scope, and the last item is the scope being run.
     */
    public ArrayList<ScopeStackItem> ScopeStack;

    public ArrayList<ActionedNode> ActionedNodes;

    public WorkflowRunner()
    {
        ScopeStack = new ArrayList<ScopeStackItem>();
        ActionedNodes = new ArrayList<ActionedNode>();
    }

    /**
     * Resets the stack and the log. The first node is GetRootNode of the root scope, which is null
     * for an empty workflow.
     */
    public void Init(Workflow Workflow)
    {
        this.Workflow = Workflow;
        this.Workflow.NodeScope = Workflow.RootNodeScope;
        ScopeStack.clear();
        ScopeStackItem sNewItem = new ScopeStackItem(Workflow.NodeScope, Workflow.NodeScope.GetRootNode(), 0);
        ScopeStack.add(sNewItem);
        Node FirstNode = sNewItem.ActiveNode;

        ActionedNodes.clear();

        Workflow.SelectedNode = FirstNode;
    }

    public Node GetCurrentNode()
    {
        return ScopeStack.get(ScopeStack.size()-1).ActiveNode;
    }

    /**
     * Index is a position in the current node's Children, or -1 to record a final action without
     * moving.
     */
    public void PerformAction(int Index, ActionedData ActionedData)
    {
        Node CurrentNode = GetCurrentNode();
        int VariableValue = 0;

        try
        {
            // The node's text is read as a repeat count; null or non-numeric text leaves it at 0.
            VariableValue = Integer.parseInt(CurrentNode.VariableValue);
        }
        catch (Exception e){}

        // An unfinished ntSubTask, or an ntSubTasknTimes with a count above 0, is entered instead
        // of following a connector, and Index and ActionedData are then ignored.
        if (
                (
                        (CurrentNode.TypeOfNode == WorkflowCore.NodeType.ntSubTask) ||
                        ((CurrentNode.TypeOfNode == WorkflowCore.NodeType.ntSubTasknTimes) && (VariableValue > 0))
                ) &&
                (CurrentNode.NestedComplete == false)
           )
        {
            // Re-Display same node
            ScopeStack.get(ScopeStack.size() - 1).ActiveNode = CurrentNode;
            // When the nested scope is empty, nothing is logged or pushed and the subtask node
            // stays selected.
            if (CurrentNode.Nested.Nodes.size() > 0)
            {
                // Drill down
                ActionedNode sAction = new ActionedNode();
                sAction.SubTaskState = WorkflowCore.SubTaskState.stsDrillDown;
                sAction.VariableValue = Integer.toString(VariableValue);
                sAction.Node = CurrentNode;
                ActionedNodes.add(sAction);

                // Loop carries the repeat count, so a count of "3" pushes Loop 3 and a plain
                // subtask with no count pushes 0.
                ScopeStackItem sNewItem = new ScopeStackItem(CurrentNode.Nested, CurrentNode.Nested.GetRootNode(), VariableValue);
                ScopeStack.add(sNewItem);
                CurrentNode = sNewItem.ActiveNode;
                Workflow.NodeScope = ScopeStack.get(ScopeStack.size() - 1).Scope;
                Workflow.SelectedNode = CurrentNode;
            }
            Workflow.SelectedNode = CurrentNode;
        }
        else
        {
            if (Index != -1)
            {
                ActionedNode sAction = new ActionedNode();
                sAction.Node = CurrentNode;
                // An Index outside Children throws IndexOutOfBoundsException before the log or the
                // stack changes.
                sAction.ActionNextChild = CurrentNode.Children.get(Index).Text;
                sAction.ActionEnteredData = ActionedData;
                ActionedNodes.add(sAction);

                Node RequestedNode = CurrentNode.Children.get(Index).ToNode;

                // Inside a repeated subtask the entry records Loop minus the active node's count,
                // so Loop 3 with no count on the node logs "3".
                if (ScopeStack.get(ScopeStack.size()-1).Loop > 0)
                {
                    // Update loop number
                    int CurrentLoopNumber = 0;
                    try
                    {
                        // A null or non-numeric value leaves the loop number at 0.
                        CurrentLoopNumber = Integer.parseInt(ScopeStack.get(ScopeStack.size()-1).ActiveNode.VariableValue);
                    }
                    catch (Exception e){}
                    sAction.VariableValue = Integer.toString(ScopeStack.get(ScopeStack.size()-1).Loop - CurrentLoopNumber);
                }

                // Clearing the flag lets a subtask node that is reached again be drilled into
                // afresh.
                RequestedNode.NestedComplete = false;
                ScopeStack.get(ScopeStack.size()-1).ActiveNode = RequestedNode;
                Workflow.SelectedNode = RequestedNode;
            }
            else if (Index == -1)
            {
                // Index -1 logs a closing entry with no connector text and clears the selection,
                // leaving the stack unchanged.
                ActionedNode sAction = new ActionedNode();
                sAction.Node = CurrentNode;
                sAction.ActionNextChild = "";
                sAction.ActionEnteredData = ActionedData;
                ActionedNodes.add(sAction);
                Workflow.SelectedNode = null;
            }
        }
    }

    /**
     * Sets the top scope's active node back to the node of the last log entry and drops that
     * entry. No scope is pushed or popped and SelectedNode is not touched, so undoing a drill-down
     * puts the subtask node into the inner scope.
     */
    void UndoLastAction()
    {
        if (ActionedNodes.size() > 0)
        {
            ScopeStack.get(ScopeStack.size()-1).ActiveNode = ActionedNodes.get(ActionedNodes.size()-1).Node;
            ActionedNodes.remove(ActionedNodes.size() - 1);
        }
    }

    public boolean CanScopeDrillOut()
    {
        // The root sub task can not drill out
        return (ScopeStack.size() > 1);
    }

    /**
     * With only the root item on the stack, the pop empties it and the next get throws, so
     * CanScopeDrillOut should be checked first.
     */
    public void DrillOut()
    {
        int VariableValue = ScopeStack.get(ScopeStack.size() - 1).Loop;
        ScopeStack.remove(ScopeStack.size() - 1);

        // Loop 3 logs stsLoopEnd "3", pushes the same nested scope with Loop 2, and logs
        // stsLoopStart "2". Loop 1 or 0 drills out instead.
        if (VariableValue > 1)
        {
            // Keep Drilling into the same sub task for the variable value
            VariableValue --;

            // After the pop, the top item's active node is still the subtask node, so its Nested
            // is the scope to rerun.
            NodeScope CurrentScope = ScopeStack.get(ScopeStack.size() - 1).ActiveNode.Nested;
            Node CurrentNode = CurrentScope.GetRootNode();

            // Log end of loop
            ActionedNode sAction = new ActionedNode();
            sAction.SubTaskState = WorkflowCore.SubTaskState.stsLoopEnd;
            sAction.Node = ScopeStack.get(ScopeStack.size()-1).ActiveNode;
            sAction.VariableValue = Integer.toString(VariableValue + 1);
            ActionedNodes.add(sAction);


            // Prepare new scope state for new loop
            ScopeStack.add(new ScopeStackItem(CurrentScope, CurrentNode, VariableValue));

            // Log start of loop
            sAction = new ActionedNode();
            sAction.SubTaskState = WorkflowCore.SubTaskState.stsLoopStart;
            sAction.VariableValue = Integer.toString(VariableValue);
            sAction.Node = ScopeStack.get(ScopeStack.size()-1).ActiveNode;
            ActionedNodes.add(sAction);
        }
        else
        {
            // Log it
            ActionedNode sAction = new ActionedNode();
            sAction.SubTaskState = WorkflowCore.SubTaskState.stsDrillOut;
            sAction.Node = ScopeStack.get(ScopeStack.size()-1).ActiveNode;
            ActionedNodes.add(sAction);

            // Marking the subtask node complete makes the next PerformAction on it follow a
            // connector rather than drill in again.
            if (ScopeStack.size() > 0)
            {
                Workflow.SelectedNode = ScopeStack.get(ScopeStack.size() - 1).ActiveNode;
                Workflow.NodeScope = ScopeStack.get(ScopeStack.size() - 1).Scope;
                Workflow.SelectedNode.NestedComplete = true;
            }
        }
    }

    public void Load(String JsonStr) {

    }

    /**
     * Writes one object per log entry in order, then one per stack item from root to top. Entries
     * with no entered data omit "data".
     */
    public String Save() throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray jsonArr = new JSONArray();

        for (ActionedNode action : ActionedNodes)
        {
            JSONObject jsonNode = new JSONObject();
            jsonNode.put("node_id", action.Node.Id);
            jsonNode.put("variable_value", action.VariableValue);
            jsonNode.put("subtask_state", action.SubTaskState.getValue());
            if (action.ActionEnteredData != null)
            {
                jsonNode.put("data", action.ActionEnteredData.ToJSON());
            }

            // This is empty for drill, loop and closing entries.
            jsonNode.put("connector_clicked", action.ActionNextChild);
            jsonArr.put(jsonNode);
        }
        root.put("actions", jsonArr);

        JSONArray jsonScopes = new JSONArray();
        for (ScopeStackItem item: ScopeStack)
        {
            JSONObject jsonScopeItem = new JSONObject();
            jsonScopeItem.put("loop", item.Loop);
            jsonScopeItem.put("active_node", item.ActiveNode.Id);
            jsonScopeItem.put("scope", item.ActiveNode.Id);
            jsonScopes.put(jsonScopeItem);
        }
        root.put("scopes", jsonScopes);

        return root.toString();
    }
}
