/*
 * One level of the runner's scope stack: the scope, its current node, and the remaining repeat
 * count.
 */
package com.evtator.oncall.workflow;

public class ScopeStackItem
{
    public NodeScope Scope;
    public Node ActiveNode;
    public int Loop;

    public ScopeStackItem(NodeScope Scope, Node ActiveNode, int Loop)
    {
        this.Scope = Scope;
        this.ActiveNode = ActiveNode;
        this.Loop = Loop;
    }
}
