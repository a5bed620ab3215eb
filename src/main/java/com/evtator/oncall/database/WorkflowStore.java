/*
 * Reads and updates rows of the Workflow table through MBSDBHelper with the stored context.
 * getWorkflows returns all workflows of a job as an open cursor, getTemplate reads one row's
 * Template, and updateActions overwrites one row's Actions text by _id.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

public class WorkflowStore {
    Context _context;

    public WorkflowStore(Context c){
        _context = c;
    }

    /**
     * Field holder shaped like the Workflow columns; none of this class's methods fill it, since
     * reads come back as cursors or strings.
     */
    public static class Workflow{
        int _id;
        int JobId;
        String Template;
        int WorkflowActionsId;
        String WorkflowName;
        String WorkflowDescription;
        String Actions;
    }

    /**
     * The caller owns the returned cursor and must position and close it.
     */
    public Cursor getWorkflows( long jobId){
        Cursor cur;

        String sql = "SELECT * FROM Workflow "+
                " WHERE JobId = ? ";

        cur = MBSDBHelper.executeSQL(sql, new String[] {Long.toString(jobId)}, _context);
        return cur;

    }

    /**
     * Template of the Workflow row with this _id; "" when the row or its Template is missing.
     */
    public String getTemplate( long id){
        Cursor cur = MBSDBHelper.executeSQL("SELECT Template FROM Workflow WHERE _id = ? ", new String[] {Long.toString(id)}, _context);
        String template = MBSCursorHelper.getString(cur, "Template");
        cur.close();
        return template;
    }

    /**
     * Replaces the Actions text wholesale; an _id with no row updates nothing.
     */
    public void updateActions( long id, String actions){
        MBSDBHelper.executeSQL("UPDATE Workflow SET Actions = ? WHERE _id = ? ", new String[] {actions, Long.toString(id)}, _context);
    }
}
