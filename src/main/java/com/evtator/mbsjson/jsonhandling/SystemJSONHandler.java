/*
 * Reads the SITESYSTEMLIST array; each row is a site with an optional nested SYSLIST of systems.
 * Each row becomes a SiteSystemsItem whose child SystemItems carry the parent site id. It is then
 * added to _theList or written to the "SiteSystems" table, depending on _bDirectToDB. A progress
 * message is posted per site.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.SiteSystemsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemJSONHandler extends MBSJSONHandler {

    public SystemJSONHandler(Context ctx)
    {
        super(ctx);
    }


    @Override
    public boolean doParseJSON(JSONObject json) {

        DatabaseUtils.InsertHelper ins;
        SiteSystemsItem sys;
        boolean ok;
        JSONArray items;
        int nRecordsProcessed;

        // The helper is opened outside the try, so a failure here propagates. Once assigned it is
        // never null, which lets finally close it without a check.
        ins=getInsertHelper("SiteSystems");

        try {

            items = json.getJSONArray("SITESYSTEMLIST");
            nRecordsProcessed=items.length();

            for (int i = 0; i < nRecordsProcessed; i++) {
                JSONObject sysRow = items.getJSONObject(i);
                sys = importJSON(sysRow);
                // The index is zero-based, so the last of 5 sites shows "4\5".
                updateProgress("Processing System Items [Code: " + sys.getID() + "]\n\nProgress: " + i + "\\" + nRecordsProcessed);
                if (!_bDirectToDB)
                    _theList.addItem(sys);
                else
                    sys.addToDB(ins);
            }
            ok=true;
        }
        catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
            ok=false;
        }
        finally {
            ins.close();
        }
        return(ok);
    }

    // Used to parse SiteSystemsItem data from server
    public SiteSystemsItem importJSON(JSONObject json) {
        SiteSystemsItem ret;
        SiteSystemsItem.SystemItem item;
        JSONArray itemList;

        ret=new SiteSystemsItem();

        try {
            ret.setID(toString(json, "SITEID"));

            // optJSONArray returns null when SYSLIST is absent or not an array, and then no
            // systems are added.
            itemList=json.optJSONArray("SYSLIST");
            if (itemList != null) {
                for (int i = 0; i < itemList.length(); i++) {
                    // setID must run first, because each child reads the site id from ret.
                    item = importSystemItemJSON(itemList.getJSONObject(i), ret.getID());
                    ret.getLstSystems().add(item);
                }
            }
         } catch (Exception e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        return ret;
    }

    // Used to parse SystemItem data from server
    public SiteSystemsItem.SystemItem importSystemItemJSON(JSONObject json, String siteId) {
        SiteSystemsItem.SystemItem ret;

        ret=new SiteSystemsItem.SystemItem();
        try {
            // The site id is set before any token is decoded, so it is kept even if decoding
            // fails. An empty SYSTEMNO becomes 0 through toInt.
            ret.setSiteId(siteId);
            ret.setSysNo(toInt(json, "SYSTEMNO"));
            ret.setSysDesc(toString(json, "SYSTEMDESC"));
            ret.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json,"LASTEDITTIME"));
        } catch (Exception e) {
            ErrorHandling.LogException(e);
             e.printStackTrace();
        }
        return ret;
    }
}
