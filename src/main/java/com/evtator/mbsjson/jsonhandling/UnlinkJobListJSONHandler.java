/*
 * Clears the JobLinkId column on the Jobs table for each ENGITEMS element, matched by call number
 * and call action number. Each element gets its own UPDATE on the shared writable database. No
 * transaction is opened here, so rows updated before a failure keep their cleared link.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlinkJobListJSONHandler extends MBSJSONHandler {
    /**
     * An instance constant returned by getType.
     */
    public final String TYPE = "UNLINKJOBLIST";

    public UnlinkJobListJSONHandler(Context context){
        super(context);
    }

    /**
     * Empty the job link id. The jobs will no longer be linked.
     */
    @Override
    public boolean doParseJSON(JSONObject json) {
        boolean bRet = false;

        try
        {
            SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();

            JSONArray engitems = json.getJSONArray("ENGITEMS");

            if(engitems != null){
                JSONObject jsonObject;

                // The length is read once, before the loop.
                for (int i = 0, len = engitems.length(); i < len; i++) {
                    jsonObject = engitems.getJSONObject(i);
                    int callnumber = toInt(jsonObject,"CALLNUMBER");
                    int callactionnumber = toInt(jsonObject,"CALLACTIONNUMBER");

                    // For call 120 and action 3 this builds UPDATE Jobs SET JobLinkId = NULL WHERE
                    // CallNumber = 120 AND CallActionNumber = 3.
                    String sqlcmd = "UPDATE Jobs SET JobLinkId = NULL WHERE CallNumber = ";
                    sqlcmd += Integer.toString(callnumber) + " AND CallActionNumber = ";
                    sqlcmd += Integer.toString(callactionnumber);

                    db.execSQL(sqlcmd);
                }

                // Set once the whole array has been processed; an empty array also counts as
                // success.
                bRet = true;
            }
            else ErrorHandling.LogError("EngineerJSONHandler - 'ENGITEMS' array is null.");
        }catch (JSONException je)
        {
            // Only JSONException is caught; an SQLException from execSQL propagates to the caller.
            ErrorHandling.LogException(je);
            je.printStackTrace();
        }


        return bRet;
    }

    public String getType(){
        return TYPE;
    }
}
