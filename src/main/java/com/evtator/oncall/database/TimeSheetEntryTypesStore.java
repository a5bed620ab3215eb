/*
 * Keeps time sheet entry types in the TimeSheetEntryTypes table, keyed by Code, along with a
 * description, a diary flag, a colour and an edit timestamp. Each method runs one parameterised
 * statement through MBSDBHelper.executeSQL on the stored context. Writes convert the flag with
 * toBooleanDBStr and the colour and timestamp to decimal text. map converts back with the matching
 * MBSCursorHelper getters, so the two sides must stay in step. Every read closes its cursor in a
 * finally block before returning.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

public class TimeSheetEntryTypesStore {
    /**
     * Context used by every database call; set only in the constructor.
     */
    Context _context;

    public TimeSheetEntryTypesStore(Context c){
        _context = c;
    }
    public void Insert(TimeSheetEntryTypes _timeSheetEntryTypes){
        String sql = "INSERT INTO" +  " TimeSheetEntryTypes" + " (Code, Description, AvailableInDiary, Colour, LastEditDateTime) VALUES (?, ?, ?, ?, ?)";
        // Values follow the placeholder order. AvailableInDiary goes through toBooleanDBStr and
        // Colour is written as decimal text, the forms map reads back with getBoolean and getInt.
        MBSDBHelper.executeSQL(sql, new String[]{_timeSheetEntryTypes.Code, _timeSheetEntryTypes.Description, MBSCursorHelper.toBooleanDBStr(_timeSheetEntryTypes.AvailableInDiary), Long.toString(_timeSheetEntryTypes.Colour), Long.toString(_timeSheetEntryTypes.LastEditDateTime.toDBStorageVal())}, _context);
    }
    public void Update(TimeSheetEntryTypes _timeSheetEntryTypes){
        String sql = "UPDATE" +  " TimeSheetEntryTypes" + " SET Code = ?, Description = ?, AvailableInDiary = ?, Colour= ?, LastEditDateTime =? WHERE Code = ?";
        // Code appears twice, first in SET and last as the WHERE key, so the row matched is the
        // one under the object's current Code.
        MBSDBHelper.executeSQL(sql, new String[]{_timeSheetEntryTypes.Code, _timeSheetEntryTypes.Description, MBSCursorHelper.toBooleanDBStr(_timeSheetEntryTypes.AvailableInDiary), Long.toString(_timeSheetEntryTypes.Colour), Long.toString(_timeSheetEntryTypes.LastEditDateTime.toDBStorageVal()), _timeSheetEntryTypes.Code}, _context);
    }
    public void Delete(String code ){
        String sql = "DELETE FROM" + " TimeSheetEntryTypes" +  " WHERE Code = ?";
        MBSDBHelper.executeSQL(sql,  new String[] {code}, _context);
    }
    public void DeleteAll(){
        String sql = "DELETE FROM " + " TimeSheetEntryTypes";
        MBSDBHelper.executeSQL(sql, new String[] {}, _context);
    }

    public MBSDateTime getLastEditDate() {
        String sql = "SELECT max(LastEditDateTime) AS lst from TimeSheetEntryTypes";
        // Aggregate query: SQLite returns one row even for an empty table, so the null branch
        // needs moveToFirst to fail; the return value is read before the finally closes the
        // cursor.
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{}, _context);
        try {
            if (cur.moveToFirst()){
                return MBSCursorHelper.getDateTime(cur,"lst");
            }
            return null;
        } finally {
            cur.close();
        }
    }
    public int count(){
        String sql = "SELECT count(*) AS cnt from TimeSheetEntryTypes";
        // The cursor is closed in the finally after the count is read, so both return paths
        // release it.
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{}, _context);
        try {
            if (cur.moveToFirst()) {
                return MBSCursorHelper.getInt(cur, "cnt");
            }
            return 0;
        } finally {
            cur.close();
        }

    }
    public TimeSheetEntryTypes getByCode(String code) {
        // The lower-case code matches the Code column because SQLite compares column names without
        // regard to case; with duplicate codes only the first row is mapped.
        String sql = "SELECT * from TimeSheetEntryTypes WHERE code = ?";
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{code}, _context);
        try {
            if (cur.moveToFirst() && !cur.isAfterLast()){
                return map(cur);
            } else return null;
        } finally {
            cur.close();
        }
    }
    public ArrayList<TimeSheetEntryTypes> getAll() {
        ArrayList<TimeSheetEntryTypes> EntryTypes = new ArrayList<TimeSheetEntryTypes>();
        String sql = "SELECT * from TimeSheetEntryTypes";
        Cursor cur = MBSDBHelper.executeSQL(sql, new String[]{}, _context);
        try {
            // The do-while maps the row already selected by moveToFirst before calling moveToNext;
            // no rows gives an empty list.
            if (cur.moveToFirst()){
                do {
                    EntryTypes.add(map(cur));
                }while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        return EntryTypes;
    }
    /**
     * Maps only the current row. Colour comes back through getInt to match the int field, and
     * AvailableInDiary is held as a Boolean object.
     */
    private TimeSheetEntryTypes map(Cursor cur){
        TimeSheetEntryTypes timeSheetEntryTypesItem = new TimeSheetEntryTypes();
        timeSheetEntryTypesItem.AvailableInDiary = MBSCursorHelper.getBoolean(cur,"AvailableInDiary");
        timeSheetEntryTypesItem.LastEditDateTime = MBSCursorHelper.getDateTime(cur,"LastEditDateTime");
        timeSheetEntryTypesItem.Description = MBSCursorHelper.getString(cur, "Description");
        timeSheetEntryTypesItem.Code = MBSCursorHelper.getString(cur, "Code");
        timeSheetEntryTypesItem.Colour = MBSCursorHelper.getInt(cur, "Colour");
        return timeSheetEntryTypesItem;
    }


    /**
     * Plain row holder; Code is the key that Update, Delete and getByCode all match on.
     */
    public static class TimeSheetEntryTypes {
        public String Code;
        public String Description;
        public int Colour;
        public Boolean AvailableInDiary;
        public MBSDateTime LastEditDateTime;
    }
}
