/*
 * Creates and upgrades the TimeSheet table, giving its name and columns as literals, so every
 * statement here must change together if a name changes. onCreate runs for databases below version
 * 20, and databases below 38 also get two INTEGER minute-count columns.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;
import com.evtator.oncall.database.databasestructure.MBSField;

public class TableTimeSheet
{

	public static void onCreate( SQLiteDatabase sqLiteDatabase )
	{
		sqLiteDatabase.execSQL( "create table IF NOT EXISTS TimeSheet ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  ShiftStart timestamp, EngineerCode varchar(255) not null, State varchar(5) not null, OfficeComments text," + "Signature BLOB);" );
		// Allows only one row for each pair of ShiftStart and EngineerCode, meaning one timesheet
		// per engineer per shift start.
		sqLiteDatabase.execSQL( "CREATE UNIQUE INDEX IF NOT EXISTS idx_TimeSheetShiftStart  ON TimeSheet (ShiftStart, EngineerCode)" );
	}

	public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion, Context context ) throws MBSFailedToUpdateDBException
	{

		if ( OldVersion < 20 )
		{
			onCreate( sqLiteDatabase );
		}

		if ( OldVersion < 38 )
		{
			final MBSDBStructure dbStructureS;
			dbStructureS = new MBSDBStructure( context, sqLiteDatabase );
			// Each column is checked and added on its own, so one column that is already present
			// does not stop the other from being added.
			dbStructureS.addColumnIfMissing( "TimeSheet", new MBSField( "ActualTimeSpentInMinutes", MBSField.FieldType.INTEGER ) );
			dbStructureS.addColumnIfMissing( "TimeSheet", new MBSField( "DurationInMinutes", MBSField.FieldType.INTEGER ) );
		}

	}


}
