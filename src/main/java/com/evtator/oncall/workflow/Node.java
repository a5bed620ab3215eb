/*
 * A vertex of the workflow graph, holding its type, text, checklist items, parent and child
 * connectors, and a nested scope that is run as a subtask.
 */
package com.evtator.oncall.workflow;

import java.util.ArrayList;

public class Node
{
    public int Id;

    /**
     * WorkflowRunner.DrillOut sets this once the nested scope finishes, and PerformAction clears
     * it when the node is reached again, so a subtask is entered once per visit.
     */
    public Boolean NestedComplete;

    public WorkflowCore.NodeType TypeOfNode;

    public String Text;

    public String VariableValue;

    public ArrayList<String> CheckList;

    public ArrayList<NodeConnector> Parents;

    public ArrayList<NodeConnector> Children;

    public NodeScope Nested;

    public Node(int Id)
    {
        NestedComplete = false;
        TypeOfNode = WorkflowCore.NodeType.ntNone;
        Parents = new ArrayList<NodeConnector>();
        Children = new ArrayList<NodeConnector>();
        Text = "";
        Nested = new NodeScope();
        CheckList = new ArrayList<String>();
        this.Id = Id;
    }

    public void ConnectToChild(NodeConnector Connector)
    {
        Children.add(Connector);
    }

    public void ConnectToParent(NodeConnector Connector)
    {
        Parents.add(Connector);
    }

    /**
     * Compares by reference, not by Id.
     */
    Boolean HasParentNode(Node n)
    {
        for (NodeConnector c: Parents)
        {
            if (c.FromNode == n)
                return true;
        }

        return false;
    }
}
