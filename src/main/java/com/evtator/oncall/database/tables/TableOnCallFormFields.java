/*
 * Stores the fields of on-call forms: each row belongs to a section and holds a sequence position,
 * a caption, a data type string and optional data. onCreate builds the table and a unique index on
 * section and sequence. onUpgrade runs onCreate for databases at version 9 or below, then adds the
 * Mandatory column through updateTov11 for any database below 12. The FieldTypes enum maps the
 * stored data type strings to Java values and back.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;
import com.evtator.oncall.database.databasestructure.MBSField;

import java.util.Random;

/**
 * Fields are required to store a name, data type, current content, mandatory
 */
public class TableOnCallFormFields
{

	public static final String TABLENAME = "OnCallFormFields";





    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        Log.d( "DBVERSION", "onCreate()" );
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        // The unique index allows each Sequence value only once per SectionID, so inserting a
        // second field at the same position in a section fails.
        sqLiteDatabase.execSQL( "CREATE UNIQUE INDEX IF NOT EXISTS " + Indexes.SECTIONID_SEQUENCE + " ON " + TableOnCallFormFields.TABLENAME + "(" + TableOnCallFormFields.Fields.SECTIONID + ", " + TableOnCallFormFields.Fields.SEQUENCE + ")");
    }


    public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion, Context context) throws MBSFailedToUpdateDBException
    {
        Log.d( "DBVERSION", "onUpgrade(OldVersion: " + Integer.toString( OldVersion ) + "; NewVersion: " + Integer.toString( NewVersion ) + ")" );

        // Order matters here because DATABASE_CREATE has no Mandatory column: a database at
        // version 9 first gets the table, then falls into the next block, which adds the column.
        // OldVersion 9 runs both steps, 10 or 11 runs only the column step, and 12 or more runs
        // neither.
        if ( OldVersion <= 9 ) {
            onCreate(sqLiteDatabase);
        }

        if ( OldVersion < 12 ) {
            updateTov11(sqLiteDatabase, context);
        }
    }





    /**
     * Adds the Mandatory column.
     */
    private static void updateTov11( SQLiteDatabase sqLiteDatabase, Context context ) throws MBSFailedToUpdateDBException {

        Log.d("DBVERSION", "updateToV11()");

        MBSField fieldMandatory = new MBSField( Fields.MANDATORY, MBSField.FieldType.BOOLEAN );

        final MBSDBStructure dbStructure;

        dbStructure = new MBSDBStructure( context, sqLiteDatabase );

        // A false return stops the upgrade with MBSFailedToUpdateDBException, whose message names
        // the column and the table.
        if ( !dbStructure.addColumn( TABLENAME, fieldMandatory ) )
        {
            throw new MBSFailedToUpdateDBException(11, "Failed to add '" + fieldMandatory.getName() + "' to '" + TABLENAME + "' table");
        }


    }

	public static class Fields
	{




        public final static String ID = "_id";
        public final static String SECTIONID = "SectionID";
        public final static String SEQUENCE = "Sequence";
        public final static String CAPTION = "Caption";
        public final static String DATA_TYPE = "DataType";
        public final static String DATA = "Data";
        public final static String MANDATORY = "Mandatory";





		public static String qualifyID() { return qualify(ID); }
		public static String qualifySECTIONID() { return qualify(SECTIONID); }
        public static String qualifySEQUENCE() { return qualify(SEQUENCE); }
		public static String qualifyCAPTION() { return qualify(CAPTION); }
		public static String qualifyDATA_TYPE() { return qualify(DATA_TYPE); }
		public static String qualifyDATA() { return qualify(DATA); }
        public static String qualifyMANDATORY() { return qualify(MANDATORY); }


		private static String qualify( String fieldname )
		{
			return TABLENAME + "." + fieldname;
		}

	}

	public static class Indexes
	{
		/**
		 * The two column names are joined without a separator, giving
		 * OnCallFormFields_SectionIDSequence.
		 */
		public final static String SECTIONID_SEQUENCE = TABLENAME + "_" + Fields.SECTIONID + Fields.SEQUENCE;
	}


	private static final String DATABASE_CREATE =
			"create table IF NOT EXISTS " + TABLENAME + " (" +
					Fields.ID       + " integer primary key autoincrement, " +
                    Fields.SECTIONID + " integer not null, " +
                    Fields.SEQUENCE + " integer not null, " +
					Fields.CAPTION + " text not null, " +
					Fields.DATA_TYPE + " text not null, " +
					Fields.DATA + " text" +
					");";


    public enum FieldTypes
    {
        /**
         * Each constant carries the upper-case string that is stored in the DATA_TYPE column.
         */
        Text("STRING"), Date("DATE"), Time("TIME"), Number("NUMBER"), Checkbox("CHECKBOX"),Photo("PHOTO"),Signature("SIGNATURE"),Combobox("COMBOBOX");


        private String _DBVal;


        FieldTypes( String dbval )
        {
            this._DBVal = dbval;
        }


        public String getDBVal()
        {
            return this._DBVal;
        }



        /**
         * Checks the constants in declaration order and returns the first whose string equals
         * dbval ignoring case, so checkbox yields Checkbox. Unknown text, or null, yields
         * defaultType, because equalsIgnoreCase returns false for null.
         */
        public static FieldTypes getDataType( String dbval, FieldTypes defaultType )
        {
            for ( FieldTypes type : FieldTypes.values() )
            {
                if ( type._DBVal.equalsIgnoreCase( dbval ) )
                {
                    return type;
                }
            }
            return defaultType;
        }


        /**
         * Picks one of the eight constants with equal chance, using a new Random on every call.
         */
        public static FieldTypes getRandom()
        {
            Random random = new Random();
            return FieldTypes.values()[ random.nextInt( FieldTypes.values().length )];

        }
    }
}
