/*
 * One level of the workflow, either the root or a subtask body, holding its nodes and connectors.
 */
package com.evtator.oncall.workflow;

import java.util.ArrayList;

public class NodeScope
{
    public ArrayList<Node> Nodes;
    public ArrayList<NodeConnector> Connectors;

    public NodeScope()
    {
        Nodes = new ArrayList<Node>();
        Connectors = new ArrayList<NodeConnector>();
    }

    /**
     * Returns the first node with no parents. If every node has a parent it returns the last node,
     * and it returns null when the scope is empty.
     */
    public Node GetRootNode()
    {
        Node n = null;
        for (int i=0; i<Nodes.size(); i++)
        {
            n = Nodes.get(i);
            if (n.Parents.size() == 0)
            {
                break;
            }
        }

        return n;
    }

    int Count()
    {
        return Nodes.size();
    }
}
