/*
 * Reads the SITESLIST array from a server reply and turns each row into a SiteItem by decrypting
 * its tokens. Depending on _bDirectToDB, each item is either added to _theList or written to the
 * "Sites" table through one shared insert helper. A progress message is posted per row, and the
 * helper is closed when parsing ends.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.SiteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteJSONHandler extends MBSJSONHandler {

    public SiteJSONHandler(Context ctx)
    {
        super(ctx);
    }


    /**
     * Returns false only on JSONException, such as a missing SITESLIST or a row that is not an
     * object. Other exceptions propagate, and the helper is still closed on every path.
     */
    @Override
    public boolean doParseJSON(JSONObject json) {
        SiteItem item;
        JSONArray items;
        DatabaseUtils.InsertHelper ins=null;
        boolean ok;
        int nRecordsProcessed;

        try {
            // The helper is opened even when rows only go to the in-memory list. The null check in
            // finally covers a failure before assignment.
            ins=getInsertHelper("Sites");

            items = json.getJSONArray("SITESLIST");
            nRecordsProcessed=items.length();


            for (int i = 0; i < items.length(); i++) {
                JSONObject siteRow = items.getJSONObject(i);
                item = importJSON(siteRow);
                // The index is zero-based, so with 5 rows the last message reads "4\5"; "\\" is a
                // literal backslash.
                updateProgress("Processing Site Items [Code: " + item.getID() + "]\n\nProgress: " + i + "\\" + nRecordsProcessed);
                if(!_bDirectToDB)
                     _theList.addItem(item);
                else
                     item.addToDB(ins);
            }
            ok=true;
        }
        catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
            ok=false;
        }
        finally {
            if (ins != null)
                ins.close();
        }
        return(ok);
    }

    // Used to parse SiteItem data from server
    public SiteItem importJSON(JSONObject json) {
        SiteItem ret;

        ret=new SiteItem();

        // Any failure is logged and swallowed, so a SiteItem is still returned. Fields before the
        // failing token are set, the rest keep their defaults, and the caller cannot tell a bad
        // row from a good one.
        try {
            ret.setID(toString(json, "SITEID"));
            ret.setSearchName(toString(json, "SEARCHNAME"));
            ret.setName(toString(json, "NAME"));
            ret.setAddress1(toString(json, "ADDRESS1"));
            ret.setAddress2(toString(json, "ADDRESS2"));
            ret.setAddress3(toString(json, "ADDRESS3"));
            ret.setAddress4(toString(json, "ADDRESS4"));
            ret.setPostcode(toString(json, "POSTCODE"));
            ret.setAdminContact(toString(json, "ADMINCONTACT"));
            ret.setTelephone(toString(json, "TELEPHONE"));
            ret.setMobileTel(toString(json, "MOBILETEL"));
            ret.setCreditWithdrawn(toBool(json, "CREDITWITHDRAWN"));
            ret.setAmountDue(toDouble(json, "AMOUNTDUE"));
            // Date and time arrive as separate tokens and are passed to the setter together.
            ret.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json, "LASTEDITTIME"));

        } catch (Exception e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        return ret;
    }



}
