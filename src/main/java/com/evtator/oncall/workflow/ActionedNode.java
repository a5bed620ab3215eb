/*
 * One entry in the runner's action log: the node acted on, the connector text taken, any entered
 * data, a loop count as text, and the subtask event.
 */
package com.evtator.oncall.workflow;

public class ActionedNode
{
    public Node Node;
    public String ActionNextChild;
    public ActionedData ActionEnteredData;
    public String VariableValue;
    public WorkflowCore.SubTaskState SubTaskState;

    public ActionedNode()
    {
        Node = null;
        ActionNextChild = "";
        ActionEnteredData = null;
        VariableValue = "";
        SubTaskState = WorkflowCore.SubTaskState.stsNoChange;
    }
}
