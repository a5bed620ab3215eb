/*
 * A directed, labelled edge between two nodes. The constructor adds itself to the target's
 * Parents, but the caller must add it to the source's Children.
 */
package com.evtator.oncall.workflow;

public class NodeConnector
{
    public Node FromNode;
    public Node ToNode;
    public String Text;

    public NodeConnector(Node FromNode, Node ToNode, String Txt)
    {
        this.FromNode = FromNode;
        this.ToNode = ToNode;
        Text = Txt;

        if (this.ToNode != null)
        {
            this.ToNode.Parents.add(this);
        }
    }
}
