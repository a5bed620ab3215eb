/*
 * Keeps stock locations in the StockLocation table, keyed by LocationCode. Each method builds one
 * parameterised statement and runs it through MBSDBHelper.executeSQL with the stored context. Rows
 * go in as StockLocation objects, and map turns the current cursor row back into one. Dates travel
 * as the long from toDBStorageVal. getLastEditDate reports the newest LastEditDateTime held, and
 * count and getAll let callers see what is stored.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

public class StockLocationStore {
    /**
     * Context passed to every MBSDBHelper call; set once by the constructor.
     */
    Context _context;

    public StockLocationStore(Context c){
        _context = c;
    }
    public void Insert(StockLocation _stockLocation){
        String sql = "INSERT INTO"  +" StockLocation" +  " (LocationCode, Description, LastEditDateTime) VALUES (?, ?, ?)";
        MBSDBHelper.executeSQL(sql, new String[]{_stockLocation.Code, _stockLocation.Description, Long.toString(_stockLocation.LastEditDateTime.toDBStorageVal())}, _context);
    }
    public void Update(StockLocation _stockLocation){
        // The WHERE key is the object's own Code, so the row matched is the one already stored
        // under that code and LocationCode is set to the value it already has; a code with no row
        // updates nothing.
        String sql = "UPDATE"  +" StockLocation" +  " SET LocationCode = ?, Description = ?, LastEditDateTime =? WHERE LocationCode = ?";
        MBSDBHelper.executeSQL(sql, new String[]{_stockLocation.Code, _stockLocation.Description, Long.toString(_stockLocation.LastEditDateTime.toDBStorageVal()), _stockLocation.Code}, _context);
    }
    public void Delete(String locationCode ){
        String sql = "DELETE FROM" + " StockLocation" +  " WHERE LocationCode = ?";
        MBSDBHelper.executeSQL(sql,  new String[] {locationCode}, _context);
    }
    public void DeleteAll(){
        String sql = "DELETE FROM " + " StockLocation";
        MBSDBHelper.executeSQL(sql, new String[] {}, _context);
    }

    public MBSDateTime getLastEditDate() {
        // SQL max yields one row even on an empty table, with lst then NULL, so moveToFirst
        // succeeds and the result is whatever MBSCursorHelper.getDateTime gives for a null column.
        String sql = "SELECT max(LastEditDateTime) AS lst from StockLocation";
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{}, _context);
        if (cur.moveToFirst()){
            return MBSCursorHelper.getDateTime(cur,"lst");
        }
        return null;
    }
    public int count(){
        String sql = "SELECT count(*) AS cnt from StockLocation";
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{}, _context);
        // The finally closes the cursor on both paths; 0 is returned only if the cursor has no
        // first row.
        try {
            if (cur.moveToFirst()) {
                return MBSCursorHelper.getInt(cur, "cnt");
            }
        } finally {
            cur.close();
        }
        return 0;

    }
    public StockLocation getByCode(String code) {
        String sql = "SELECT * from StockLocation WHERE LocationCode = ?";
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{code}, _context);
        try {
            // With duplicate codes only the first row is mapped; no matching row gives null.
            if (cur.moveToFirst() && !cur.isAfterLast()){
                return map(cur);
            } else return null;
        } finally {
            cur.close();
        }
    }
    public ArrayList<StockLocation> getAll() {
        ArrayList<StockLocation> Locations = new ArrayList<StockLocation>();
        String sql = "SELECT * from StockLocation";
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{}, _context);
        try {
            // The do-while reads the row moveToFirst already positioned on before advancing; an
            // empty table gives an empty list, never null.
            if (cur.moveToFirst()){
                do {
                    Locations.add(map(cur));
                }while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        return Locations;
    }
    /**
     * Reads the cursor's current row by column name, so it works with SELECT * whatever the column
     * order; the caller must position the cursor first.
     */
    private StockLocation map(Cursor cur){
        StockLocation locationItem = new StockLocation();
        locationItem.LastEditDateTime = MBSCursorHelper.getDateTime(cur,"LastEditDateTime");
        locationItem.Description = MBSCursorHelper.getString(cur, "Description");
        locationItem.Code = MBSCursorHelper.getString(cur, "LocationCode");
        return locationItem;
    }


    public static class StockLocation {
        public String Code;
        public String Description;
        public MBSDateTime LastEditDateTime;
    }
}
