package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

public class WorkflowStore {
    Context _context;

    public WorkflowStore(Context c){
        _context = c;
    }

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
     * Open cursor over the job's Workflow rows, with jobId bound as decimal text. The caller reads
     * and closes it.
     */
    public Cursor getWorkflows( long jobId){
        Cursor cur;

        String sql = "SELECT * FROM Workflow "+
                " WHERE JobId = ? ";

        cur = MBSDBHelper.executeSQL(sql, new String[] {Long.toString(jobId)}, _context);
        return cur;

    }
}
