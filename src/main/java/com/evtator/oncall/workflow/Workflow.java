/*
 * Holds a workflow graph parsed from JSON: a root scope whose nodes may nest further scopes as
 * subtasks, a flat list of all loaded nodes, and the scope and node currently shown. Load reads
 * the header fields and hands the top-level object to LoadScope. LoadScope recurses into each
 * node's "nested" object before it finishes its own scope, so a root scope [A with nested X,Y; B]
 * fills AllNodes in the order X, Y, A, B. WorkflowRunner later moves NodeScope and SelectedNode as
 * it steps through the workflow.
 */
package com.evtator.oncall.workflow;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workflow
{
    public Stack<NodeScope> NodeScopeStack;

    public ArrayList<Node> AllNodes;

    public NodeScope RootNodeScope;

    /**
     * The scope currently shown. It starts as the root, and WorkflowRunner moves it on drill in
     * and drill out.
     */
    public NodeScope NodeScope;

    public int ShortestRouteCount;

    public int LongestRouteCount;

    public String WorkflowName;
    public String WorkflowDescription;
    public Node SelectedNode;

    public Workflow()
    {
        NodeScopeStack = new Stack<NodeScope>();
        AllNodes = new ArrayList<Node>();
        RootNodeScope = new NodeScope();
        NodeScope = RootNodeScope;
        ShortestRouteCount = 0;
        LongestRouteCount = 0;
        WorkflowName = "";
        WorkflowDescription = "";
        SelectedNode = null;
    }

    /**
     * Any JSONException is caught and dropped, so bad input leaves the workflow partly filled with
     * whatever was read before the failure.
     */
    public void Load(String JsonStr)
    {
        try
        {
            JSONObject JsonRoot = new JSONObject(JsonStr);

            // A missing "version" throws, so nothing is loaded; a version below 1 is ignored.
            if (JsonRoot.getInt("version") >= 1)
            {
                if (JsonRoot.has("name"))
                {
                    WorkflowName = JsonRoot.getString("name");
                }

                if (JsonRoot.has("desc"))
                {
                    WorkflowDescription = JsonRoot.getString("desc");
                }

                if (JsonRoot.has("shortestroute"))
                {
                    ShortestRouteCount = JsonRoot.getInt("shortestroute");
                }

                if (JsonRoot.has("longestroute"))
                {
                    LongestRouteCount = JsonRoot.getInt("longestroute");
                }

                LoadScope(JsonRoot, NodeScope);
            }

        }
        catch (JSONException ExceptionJson)
        {

        }
    }

    /**
     * Nodes and connectors go into local lists and reach CurrentScope and AllNodes only after
     * every connector resolves. Nested scopes loaded earlier in the same call keep their contents
     * even if a later step fails.
     */
    void LoadScope(JSONObject o, NodeScope CurrentScope) throws JSONException
    {
        ArrayList<Node> scopeNodes = new ArrayList<Node>();
        ArrayList<NodeConnector> scopeConnectors = new ArrayList<NodeConnector>();

        JSONArray jsonArr = o.getJSONArray("nodes");

        for (int i=0; i<jsonArr.length(); i++)
        {
            JSONObject jsonNode = jsonArr.getJSONObject(i);
            int NodeId = jsonNode.getInt("id");
            Node n = new Node(NodeId);

            if (jsonNode.has("text"))
            {
                n.Text = jsonNode.getString("text");
            }
            n.TypeOfNode = WorkflowCore.NodeType.GetValue(jsonNode.getInt("type"));

            if (jsonNode.has("nested"))
            {
                LoadScope(jsonNode.getJSONObject("nested"), n.Nested);
            }

            if (n.TypeOfNode == WorkflowCore.NodeType.ntCheckList)
            {
                // A checklist node must carry a "checklist" array, and each item adds its "text"
                // to the node's CheckList.
                JSONArray jsonList = jsonNode.getJSONArray("checklist");

                if (jsonList != null)
                {
                    for (int j=0; j<jsonList.length(); j++)
                    {
                        JSONObject jsonListItem = jsonList.getJSONObject(j);
                        n.CheckList.add(jsonListItem.getString("text"));
                    }
                }
            }

            scopeNodes.add(n);
        }

        JSONArray jsonConArr = o.getJSONArray("connectors");

        for (int j=0; j<jsonConArr.length(); j++)
        {
            JSONObject jsonCon = jsonConArr.getJSONObject(j);

            int FromNode = jsonCon.getInt("from_node");
            int ToNode = jsonCon.getInt("to_node");
            String Txt = "";

            if (jsonCon.has("text"))
            {
                Txt = jsonCon.getString("text");
            }

            // from_node and to_node are positions in this scope's "nodes" array, not node ids, so
            // {"from_node":0,"to_node":2} links the first listed node to the third. An
            // out-of-range position throws IndexOutOfBoundsException, which Load does not catch.
            Node FromNodeO = scopeNodes.get(FromNode);
            Node ToNodeO = scopeNodes.get(ToNode);

            NodeConnector nc = new NodeConnector(FromNodeO, ToNodeO, Txt);
            // The constructor has already added nc to the target's Parents, so this call completes
            // the link on the source side.
            nc.FromNode.ConnectToChild(nc);

            scopeConnectors.add(nc);
        }

        for (Node NodeToAdd: scopeNodes)
        {
            CurrentScope.Nodes.add(NodeToAdd);
            AllNodes.add(NodeToAdd);
        }
        CurrentScope.Connectors.addAll(scopeConnectors);
    }
}
