/*
 * Stores engineer time sheets and their entries in the TimeSheet and TimeSheetEntry tables, and
 * works out sheet totals from the entries. A sheet and its entries are linked by EngineerCode plus
 * shift start (ShiftStart on the sheet, ShiftStarts on each entry), not by _id. That link is how
 * getTimeSheetEntries and delete(TimeSheet) find them. Rows are read through the static
 * mapTimeSheet and mapEntry, which callers holding a cursor from getTimeSheets or
 * getTimeSheetEntriesAsCursor can also use. CalculateDuration and CalculateActualTimeSpent turn a
 * list of entries into minute counts for the sheet's DurationInMinutes and
 * ActualTimeSpentInMinutes, which saveTimeSheet writes.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSDateTimeRange;

import java.util.ArrayList;
import java.util.List;

public class TimeSheetStore {

    /**
     * Single-letter values stored in TimeSheet.State; the new-sheet queries below test against the
     * literal 'N', which must stay equal to TimeSheetState_New.
     */
    public static final String TimeSheetState_New = "N";
    public static final String TimeSheetState_EngineerRework = "R";
    public static final String TimeSheetState_EngineerComplete = "C";
    public static final String TimeSheetState_OfficeComplete = "O";


    /**
     * Context used by every database call; set only in the constructor.
     */
    Context _context;

    public TimeSheetStore(Context c){
        _context = c;
    }

    public static class TimeSheetEntry{
        public long         _id;
        /**
         * Together with EngineerCode, ShiftStarts ties the entry to the TimeSheet whose ShiftStart
         * holds the same stored value.
         */
        public MBSDateTime 	ShiftStarts;
        public String 		EngineerCode;
        public String 		Comments;
        public MBSDateTime 	StartTime;
        public MBSDateTime 	EndTime;
        /**
         * Type is the M/T kind written to the Type column; TimeSheetEntryType is a separate string
         * column.
         */
        public TimeSheetEntryTypeMT Type;
        public String 		TimeSheetEntryType;
        public long 		CallNo;
        public long			CallActionNo;
        public boolean      AutoCreated;
        public boolean 		ModifiedByOffice;
        public double 		Expenses;
        public double 		Allowance1;
        public double 		Allowance2;

        public double 		Commission;
        /**
         * Fills every field with an empty, zero or fresh value, so a new entry can be written by
         * add without any null field unless a caller sets one.
         */
        public TimeSheetEntry(){
            _id = 0;
            ShiftStarts = new MBSDateTime();
            EngineerCode = "";
            Comments = "";
            StartTime = new MBSDateTime();
            EndTime = new MBSDateTime();
            Type = TimeSheetEntryTypeMT.M;
            TimeSheetEntryType = "";
            CallNo = 0;
            CallActionNo = 0;
            AutoCreated = false;
            ModifiedByOffice = false;
            Expenses = 0;
            Allowance1 = 0;
            Allowance2 = 0;
            Commission = 0;
        }
    }

    public static class TimeSheet {
        public long _id;
        public String OfficeComments ;
        public String State ;
        public String EngineerCode;
        public MBSDateTime ShiftStart;
        public byte[] Signature;
        public int DurationInMinutes;
        public int ActualTimeSpentInMinutes;
        public double TotalExpense;

        /**
         * A new sheet starts in state N, with zero totals and no signature.
         */
        public TimeSheet(){
            _id = 0;
            OfficeComments = "";
            State = TimeSheetState_New;
            EngineerCode = "";
            ShiftStart = new MBSDateTime();
            Signature = null;
            DurationInMinutes = 0;
            ActualTimeSpentInMinutes =0;
            TotalExpense = 0;
        }
    }

    /**
     * Each constant's toString returns its own name, so the text that add and update write is
     * exactly what valueOf in mapEntry accepts back.
     */
    public enum TimeSheetEntryTypeMT {
        M{public String toString(){return "M";}},
        T{public String toString(){return "T";}}
    }


    /**
     * Returns the engineer's latest sheet in state N whose ShiftStart is at or before shiftDt;
     * descending order with LIMIT 1 keeps the nearest. For example, new sheets on the 1st, 3rd and
     * 5th with shiftDt on the 4th give the 3rd; null when none qualify.
     */
    public TimeSheet GetLastNewTimeSheetBefore(MBSDateTime shiftDt, String empCode){
        Cursor cur;
        String sql = "SELECT * FROM " + " TimeSheet"+ " WHERE " +
                "EngineerCode = ? AND ShiftStart <= ? AND State == 'N' ORDER BY ShiftStart desc LIMIT 1";
        cur = MBSDBHelper.executeSQL(sql, new String[] {empCode, Long.toString(shiftDt.toDBStorageVal())}, _context);
        try {
            if (cur.moveToFirst()){
                return mapTimeSheet(cur);
            } else {
                return null;
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Fetches at most one row only to test whether any sheet in state N exists for the engineer.
     */
    public boolean AnyNewTimeSheets(String empCode){
        Cursor cur;
        String sql = "SELECT * FROM " + " TimeSheet"+ " WHERE " +
                "EngineerCode = ? AND State == 'N' LIMIT 1";
        cur = MBSDBHelper.executeSQL(sql, new String[] {empCode}, _context);
        try {
            if (cur.moveToFirst()){
                return true;
            } else {
                return false;
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Looks up by engineer and exact shift start, the same key delete(TimeSheet) uses; if several
     * rows match, the first one returned is mapped.
     */
    public  TimeSheet getTimeSheet(String code , MBSDateTime shiftDT){
        Cursor cur;
        String sql = "SELECT * FROM " + " TimeSheet"+ " WHERE " +
                "EngineerCode = ? AND ShiftStart = ?";

        cur = MBSDBHelper.executeSQL(sql, new String[] {code, Long.toString(shiftDT.toDBStorageVal())}, _context);
        try {
            if (cur.moveToFirst()){
               return mapTimeSheet(cur);
            } else {
                return null;
            }
        } finally {
            cur.close();
        }

    }

    /**
     * Lookup by primary key; null when no row has that _id.
     */
    public TimeSheet getTimeSheet(long TimeSheetId){
        Cursor cur;
        String sql = "SELECT * FROM " + " TimeSheet"+ " WHERE " +
                "_id = ?";

        cur = MBSDBHelper.executeSQL(sql, new String[] {Long.toString(TimeSheetId)}, _context);
        try {
            if (cur.moveToFirst()){
                return mapTimeSheet(cur);
            } else {
                return null;
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Rewrites the header fields by _id and sets Signature to NULL, clearing any stored signature;
     * saveTimeSheetSignature must run after this call for a signature to persist.
     */
    public void saveTimeSheet(TimeSheet ts){
        long dt = ts.ShiftStart.toDBStorageVal();
        String sql = "UPDATE TimeSheet SET State = ?," +
                         " ShiftStart = ?," +
                         " EngineerCode =?," +
                         " OfficeComments = ?," +
                         " Signature = NULL," +
                         " ActualTimeSpentInMinutes = ?," +
                         " DurationInMinutes = ?," +
                         " TotalExpense = ?" +
                " WHERE _id =?";
        // The Signature clause has no placeholder, so eight values fill the eight placeholders in
        // order, with _id last.
        MBSDBHelper.executeSQL(sql,  new String[] {ts.State, Long.toString (dt),
                ts.EngineerCode,
                ts.OfficeComments,

                Integer.toString(ts.ActualTimeSpentInMinutes),
                Integer.toString(ts.DurationInMinutes),
                Double.toString(ts.TotalExpense),
                Long.toString(ts._id)}, _context);
    }

    /**
     * Writes the blob by _id through MBSDBHelper.updateBlob, so ts must be a stored row with its
     * _id set, such as one read back by getTimeSheet.
     */
    public void saveTimeSheetSignature(TimeSheet ts){
        MBSDBHelper.updateBlob("TimeSheet", "Signature", ts._id, ts.Signature);
    }
    /**
     * Returns the cursor open and unpositioned; the caller must move it, map rows with
     * mapTimeSheet and close it.
     */
    public Cursor getTimeSheets( String empCode, String status){
        Cursor cur;

        String sql = "SELECT * FROM TimeSheet " +
                " WHERE State = ?" +
                " AND EngineerCode = ?";

        cur = MBSDBHelper.executeSQL(sql, new String[] {status,empCode}, _context);
        return cur;

    }

    /**
     * Lookup by primary key; null when no entry has that _id, and the cursor is closed either way.
     */
    public TimeSheetEntry getTimeSheetEntry(long TimeSheetEntryId){
        Cursor cur;
        String sql = "SELECT * FROM " + " TimeSheetEntry"+ " WHERE " +
                "_id = ?";

        cur = MBSDBHelper.executeSQL(sql, new String[] {Long.toString(TimeSheetEntryId)}, _context);
        try {
            if (cur.moveToFirst()){
                return mapEntry(cur);
            } else {
                return null;
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Static so any holder of a TimeSheet cursor can map rows; reads the current row by column
     * name, so the cursor must already be positioned.
     */
    static public TimeSheet mapTimeSheet(Cursor c){
        TimeSheet timesheetItem = new TimeSheet();
        timesheetItem._id = MBSCursorHelper.getLong(c,"_id");
        timesheetItem.ShiftStart = MBSCursorHelper.getDateTime(c, "ShiftStart");
        timesheetItem.EngineerCode = MBSCursorHelper.getString(c,"EngineerCode");
        timesheetItem.State = MBSCursorHelper.getString(c,"State");
        timesheetItem.OfficeComments = MBSCursorHelper.getString(c,"OfficeComments");
        timesheetItem.Signature = MBSCursorHelper.GetBlob(c, "Signature");
        timesheetItem.ActualTimeSpentInMinutes = MBSCursorHelper.getInt(c, "ActualTimeSpentInMinutes");
        timesheetItem.DurationInMinutes = MBSCursorHelper.getInt(c, "DurationInMinutes");
        timesheetItem.TotalExpense = MBSCursorHelper.getDouble(c, "TotalExpense");
        return timesheetItem;
    }

    static public TimeSheetEntry mapEntry(Cursor c){
        TimeSheetEntry timesheetEntryItem = new TimeSheetEntry();

        timesheetEntryItem._id = MBSCursorHelper.getLong(c, "_id");

        timesheetEntryItem.StartTime = MBSCursorHelper.getDateTime(c, "StartTime");

        timesheetEntryItem.EndTime = MBSCursorHelper.getDateTime(c, "EndTime");

        timesheetEntryItem.ShiftStarts = MBSCursorHelper.getDateTime(c, "ShiftStarts");

        timesheetEntryItem.EngineerCode = MBSCursorHelper.getString(c, "EngineerCode");

        timesheetEntryItem.AutoCreated = MBSCursorHelper.getBoolean(c, "AutoCreated");

        // CallActionNo and CallNo are read through getInt and then widened to long.
        timesheetEntryItem.CallActionNo = (long) MBSCursorHelper.getInt(c,"CallActionNo");

        timesheetEntryItem.CallNo = (long) MBSCursorHelper.getInt(c,"CallNo");

        timesheetEntryItem.Comments = MBSCursorHelper.getString(c, "Comments");

        timesheetEntryItem.TimeSheetEntryType = MBSCursorHelper.getString (c, "TimeSheetEntryType");

        timesheetEntryItem.ModifiedByOffice = MBSCursorHelper.getBoolean(c, "ModifiedByOffice");

        // Enum.valueOf throws IllegalArgumentException for any text other than exactly M or T, and
        // NullPointerException if the text read is null, so a bad Type value stops the whole read.
        timesheetEntryItem.Type = TimeSheetEntryTypeMT.valueOf(MBSCursorHelper.getString(c, "Type"));

        timesheetEntryItem.Expenses = MBSCursorHelper.getDouble(c, "Expenses");

        timesheetEntryItem.Allowance1 = MBSCursorHelper.getDouble(c, "Allowance1");

        timesheetEntryItem.Allowance2 = MBSCursorHelper.getDouble(c, "Allowance2");

        timesheetEntryItem.Commission = MBSCursorHelper.getDouble(c, "Commission");

        return timesheetEntryItem;
    }

    /**
     * Ordered by StartTime then EndTime, so getTimeSheetEntries returns entries in time order;
     * whoever takes this cursor directly must close it.
     */
    public Cursor getTimeSheetEntriesAsCursor(String EngineerCode, MBSDateTime ShiftDT){
        String sql;

        sql = "SELECT * FROM TimeSheetEntry "+
                             " WHERE ShiftStarts = ? AND EngineerCode = ?" +
                             " ORDER BY StartTime, EndTime";

        return MBSDBHelper.executeSQL(sql, new String[] {Long.toString(ShiftDT.toDBStorageVal()), EngineerCode}, _context);

    }
    public ArrayList<TimeSheetEntry> getTimeSheetEntries(String EngineerCode, MBSDateTime ShiftDT){
        Cursor cur;
        ArrayList<TimeSheetEntry> items = new ArrayList<TimeSheetEntry>();
        // Reuses the cursor query so the list and the cursor always share the same filter and
        // order; the finally closes it after mapping every row.
        cur = getTimeSheetEntriesAsCursor (EngineerCode, ShiftDT);
        try {
            if (cur.moveToFirst()) {
                do {
                    TimeSheetEntry entry = mapEntry(cur);
                    items.add(entry);
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        return items;
    }


    /**
     * Deletes by EngineerCode and shift start rather than _id: first the sheet row, then every
     * entry sharing that key.
     */
    public void delete(TimeSheet timeSheet){
        String sql;
        String EngCode;
        String DTStr;

        EngCode = timeSheet.EngineerCode;

        // Both statements bind this same storage value, so the sheet's ShiftStart and its entries'
        // ShiftStarts must be stored in the same toDBStorageVal form for the entries to be found.
        DTStr = Long.toString(timeSheet.ShiftStart.toDBStorageVal());
        sql = "DELETE FROM TimeSheet WHERE ShiftStart = ? AND EngineerCode = ?";
        MBSDBHelper.executeSQL(sql, new String[]{DTStr, EngCode}, _context);

        sql = "DELETE FROM TimeSheetEntry WHERE ShiftStarts = ? AND EngineerCode = ?";
        MBSDBHelper.executeSQL(sql, new String[]{DTStr, EngCode}, _context);


    }

    public void delete (TimeSheetEntry entry){
        // Only the entry's _id is used, so it must hold the id of a stored row.
        deleteEntry (entry._id );
    }

    public void deleteEntry(long entryId) {


        String sql = "DELETE FROM TimeSheetEntry WHERE _id = ?";

        MBSDBHelper.executeSQL(sql, new String[]{Long.toString(entryId)}, _context);

    }

    /**
     * Inserts only State, ShiftStart, EngineerCode, OfficeComments and TotalExpense. timeSheet._id
     * is left unchanged, so a caller that needs the new id reads the row back, for example with
     * getTimeSheet(code, shiftDT).
     */
    public void add(TimeSheet  timeSheet){
        long dt = timeSheet.ShiftStart.toDBStorageVal();
        String sql;

        sql = "INSERT INTO TimeSheet (State, ShiftStart, EngineerCode, OfficeComments, TotalExpense) values ( ?, ?, ?, ?, ?)";
        MBSDBHelper.executeSQL(sql,new String[] {timeSheet.State.toString(),Long.toString ( dt),timeSheet.EngineerCode,timeSheet.OfficeComments,Double.toString(timeSheet.TotalExpense)}, _context);

    }

    /**
     * Unlike saveTimeSheet, this leaves Signature and both minute totals untouched and writes only
     * the five header columns.
     */
    public void update(TimeSheet timeSheet){

        String sql = "UPDATE TimeSheet SET State = ?, ShiftStart = ?, EngineerCode = ?, OfficeComments = ?,TotalExpense = ? "+
                " WHERE _id = ?";
        MBSDBHelper.executeSQL(sql, new String[] {timeSheet.State.toString(),Long.toString(timeSheet.ShiftStart.toDBStorageVal()),timeSheet.EngineerCode, timeSheet.OfficeComments, Double.toString(timeSheet.TotalExpense),Long.toString(timeSheet._id)}, _context);

    }

    public void update(TimeSheetEntry entry){

        String sql;

        sql = "UPDATE TimeSheetEntry SET"  +" ShiftStarts = ?, EngineerCode = ?, Comments = ?, StartTime = ?" +
                ", EndTime = ?, Type = ?, TimeSheetEntryType = ?, CallNo = ?, CallActionNo = ?, AutoCreated = ?, ModifiedByOffice = ?,Expenses = ?,Allowance1 = ?,Allowance2 = ?,Commission = ?" +
                " WHERE _id = ?";

        // Sixteen values in placeholder order, _id last. AutoCreated and ModifiedByOffice are
        // written as "1"/"0", the form MBSCursorHelper.getBoolean reads back.
        MBSDBHelper.executeSQL(sql, new String[] {Long.toString(entry.ShiftStarts.toDBStorageVal()), entry.EngineerCode, entry.Comments, Long.toString(entry.StartTime.toDBStorageVal())
                , Long.toString(entry.EndTime.toDBStorageVal()), entry.Type.toString(), entry.TimeSheetEntryType, Long.toString(entry.CallNo), Long.toString(entry.CallActionNo), MBSCursorHelper.toBooleanDBStr(entry.AutoCreated), MBSCursorHelper.toBooleanDBStr(entry.ModifiedByOffice), Double.toString(entry.Expenses) , Double.toString(entry.Allowance1), Double.toString(entry.Allowance2), Double.toString(entry.Commission), (Long.toString(entry._id))}, _context);

    }

    /**
     * Writes every column except _id, in the same order update uses minus the key. entry._id is
     * not filled in, so the new row's id has to be read back, for example through
     * getTimeSheetEntries.
     */
    public void add(TimeSheetEntry entry){
        String sql;

        sql = "INSERT INTO TimeSheetEntry" + " (ShiftStarts, EngineerCode, Comments, StartTime" +
                ", EndTime, Type, TimeSheetEntryType, CallNo, CallActionNo, AutoCreated, ModifiedByOffice, Expenses, Allowance1, Allowance2, Commission) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;
        MBSDBHelper.executeSQL(sql, new String[] {Long.toString(entry.ShiftStarts.toDBStorageVal()), entry.EngineerCode, entry.Comments, Long.toString(entry.StartTime.toDBStorageVal())
                , Long.toString(entry.EndTime.toDBStorageVal()), entry.Type.toString(), entry.TimeSheetEntryType, Long.toString(entry.CallNo), Long.toString(entry.CallActionNo), MBSCursorHelper.toBooleanDBStr(entry.AutoCreated), MBSCursorHelper.toBooleanDBStr(entry.ModifiedByOffice), Double.toString(entry.Expenses) , Double.toString(entry.Allowance1), Double.toString(entry.Allowance2), Double.toString(entry.Commission)}, _context);

    }

    /**
     * Finds the latest EndTime that falls after dutyDT and returns its minutes after dutyDT. For
     * example, duty at 08:00 with entries ending 10:15 and 12:30 gives 270. With an empty list, or
     * entries all ending no later than dutyDT, dt stays dutyDT and the result is minsDiff of
     * dutyDT with itself.
     */
    public int CalculateDuration(MBSDateTime dutyDT, List<TimeSheetEntry> items){
        MBSDateTime dt = dutyDT;
        for (TimeSheetEntry tse: items){
            if (tse.EndTime.after(dt)){
                dt = tse.EndTime;
            }
        }
        return dt.minsDiff(dutyDT);
    }

    /**
     * Merges overlapping entry ranges and sums the merged lengths, so overlapping time counts
     * once. For example, 09:00-10:00, 09:30-11:00 and 13:00-13:30 become 09:00-11:00 and
     * 13:00-13:30, giving 120 + 30 = 150 minutes rather than 210.
     */
    public int CalculateActualTimeSpent(List<TimeSheetEntry> items){
        ArrayList<MBSDateTimeRange.TDateTimeRange> ranges = new ArrayList<MBSDateTimeRange.TDateTimeRange>();


        int totalTime = 0;
        for (TimeSheetEntry tse:items) {
            ranges.add(new MBSDateTimeRange.TDateTimeRange(tse.StartTime, tse.EndTime));
        }

        for (int loop = 0; loop <ranges.size(); loop++){
            MBSDateTimeRange.TDateTimeRange range = ranges.get(loop);
            // Scans later ranges from the end; any that DateIntersect reports as overlapping is
            // folded into the current range, which takes the earlier start and later end.
            for (int loop2 =ranges.size()-1; loop2 > loop; loop2--){
                MBSDateTimeRange.TDateTimeRange range2 = ranges.get(loop2);
                if (MBSDateTimeRange.DateIntersect(range.mStart, range.mEnd, range2.mStart, range2.mEnd) != null){
                    if (range.mStart.after(range2.mStart)){
                        range.mStart = range2.mStart;
                    }
                    if (range.mEnd.before(range2.mEnd)){
                        range.mEnd = range2.mEnd;
                    }
                    // Removing an index above loop never shifts the current range's position in
                    // the list.
                    ranges.remove(loop2);
                    loop2 = ranges.size(); // Restart the loop assuming that if we found one intersection then we could think in others.
                }


            }
        }

        // Sums the minutes of each range left after merging; with no entries the list is empty and
        // the total stays 0.
        for (MBSDateTimeRange.TDateTimeRange range : ranges){
            totalTime = totalTime + range.mEnd.minsDiff(range.mStart);
        }

        return totalTime;
    }



}
