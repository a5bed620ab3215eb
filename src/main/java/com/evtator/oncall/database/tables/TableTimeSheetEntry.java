package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;
import com.evtator.oncall.database.databasestructure.MBSField;

/**
 * The TimeSheetEntry rows of a time sheet, which TimeSheetStore ties to their sheet by ShiftStarts
 * and EngineerCode. Its expense step also adds TotalExpense to TimeSheet.
 */
public class TableTimeSheetEntry
{

    public static void onCreate( SQLiteDatabase sqLiteDatabase )
    {
        sqLiteDatabase.execSQL( "create table IF NOT EXISTS TimeSheetEntry ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  ShiftStarts timestamp, EngineerCode varchar(255), Comments text, StartTime timestamp, EndTime timestamp, Type varchar(1), TimeSheetEntryType varchar(255), CallNo integer, CallActionNo integer, AutoCreated Boolean, ModifiedByOffice Boolean);" );
        // Every entry query filters on the shift and engineer. A shift has many entries, so the
        // index is not unique.
        sqLiteDatabase.execSQL( "CREATE INDEX IF NOT EXISTS idx_TimeSheetEntryShiftStarts  ON TimeSheetEntry (ShiftStarts, EngineerCode)" );
    }

    public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion, Context context ) throws MBSFailedToUpdateDBException
    {
        if ( OldVersion < 20 )
        {
            onCreate( sqLiteDatabase );
        }

        // The expense columns are not in the create statement, so a database below version 20
        // gets the table first and then these columns.
        if ( OldVersion < 57 )
        {
            final MBSDBStructure dbStructureS;
            dbStructureS = new MBSDBStructure( context, sqLiteDatabase );
            dbStructureS.addColumnIfMissing( "TimeSheetEntry", new MBSField( "Expenses", MBSField.FieldType.FLOAT ) );
            dbStructureS.addColumnIfMissing( "TimeSheetEntry", new MBSField( "Allowance1", MBSField.FieldType.FLOAT ) );
            dbStructureS.addColumnIfMissing( "TimeSheetEntry", new MBSField( "Allowance2", MBSField.FieldType.FLOAT ) );
            dbStructureS.addColumnIfMissing( "TimeSheetEntry", new MBSField( "Commission", MBSField.FieldType.FLOAT ) );
            dbStructureS.addColumnIfMissing( "TimeSheet", new MBSField( "TotalExpense", MBSField.FieldType.FLOAT ) );
        }

    }
}
