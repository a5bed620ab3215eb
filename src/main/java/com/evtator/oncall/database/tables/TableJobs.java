/*
 * Holds the column names of the jobs table and brings an existing database up to the current
 * layout. onUpgrade receives the version the database was at and runs, top to bottom, every block
 * whose threshold lies above that version, so a database several versions behind gets each missing
 * change in turn. Some blocks also add columns to the SystemEquipment and jobattachments tables.
 * The two unlinkJob methods clear the job link column through MBSDBHelper, choosing rows either by
 * row id or by call and call action number. All column names come from the nested Fields class,
 * which the upgrade steps and the SQL share.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;
import com.evtator.oncall.database.databasestructure.MBSField;
import com.evtator.oncall.database.databasestructure.MBSIndexDefinition;

public class TableJobs
{

	/**
	 * Used by every upgrade step and by both unlinkJob statements; changing this string does not
	 * rename the table in a database that already exists.
	 */
	public final static String TABLENAME = "jobs";





	/**
	 * Each guard compares only OldVersion and the blocks run independently. For OldVersion 40, the
	 * blocks for below 41, 48, 49 and 55 run and the earlier ones are skipped; a database at 55 or
	 * above is left unchanged.
	 */
	public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion, Context context ) throws MBSFailedToUpdateDBException
	{
		if ( OldVersion < 15 )
		{
			final MBSDBStructure dbStructure;

			// Each version block builds its own MBSDBStructure over the same open database handle
			// and context.
			dbStructure = new MBSDBStructure( context, sqLiteDatabase );

			MBSField MaxSpendAtTimeOfService = new MBSField( Fields.MAXSPENDATTIMEOFSERVICE, MBSField.FieldType.FLOAT);

			// A false result throws and so aborts the whole upgrade, and none of the later version
			// blocks are applied.
			if (!dbStructure.addColumn( TableJobs.TABLENAME, MaxSpendAtTimeOfService))
			{
				throw new MBSFailedToUpdateDBException ( 11 , "Failed to add '" + MaxSpendAtTimeOfService.getName() +"' to '" + TableJobs.TABLENAME + "' table" );
			}

		}

		if ( OldVersion < 16 )
		{
			final MBSDBStructure dbStructure;

			dbStructure = new MBSDBStructure( context, sqLiteDatabase );

			// Add Link ID to Jobs Table
		 	MBSField JobLinkID = new MBSField(Fields.JOBLINKID, MBSField.FieldType.INTEGER);

			// The column has to exist before the index on it is created below, because SQLite
			// cannot index a column the table does not have.
			if(!dbStructure.addColumn(TableJobs.TABLENAME, JobLinkID)){
				throw new MBSFailedToUpdateDBException (11, "Failed to add '" + JobLinkID.getName() + "' to '" + TableJobs.TABLENAME + "' table");
			}

			// Add index for Job Link ID field
			MBSIndexDefinition indexJobLinkId = new MBSIndexDefinition(TableJobs.TABLENAME, false);

			// The index covers JOBLINKID alone, in ascending order, and is created only after the
			// column was added successfully.
			indexJobLinkId.putField(Fields.JOBLINKID, MBSIndexDefinition.IndexOrder.ASCENDING);

			dbStructure.createIndex(indexJobLinkId);
		}


		// From this block onward each column goes through addColumnIfMissing and nothing here
		// examines its outcome, so these blocks raise no MBSFailedToUpdateDBException of their
		// own.
		if ( OldVersion < 39 )
		{
			final MBSDBStructure dbStructureS;
			dbStructureS = new MBSDBStructure(context, sqLiteDatabase );
			// The three text columns are VARCHAR with length 20. The FLOAT columns that follow
			// come in latitude and longitude pairs for the completion, on-route and on-site
			// points.
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.ARCContractNumber, MBSField.FieldType.VARCHAR, 20 ) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.DualMonitoringCode, MBSField.FieldType.VARCHAR, 20 ) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.StuNuaNumber, MBSField.FieldType.VARCHAR, 20 ) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.OnCompleteLatitude, MBSField.FieldType.FLOAT) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.OnCompleteLongitude, MBSField.FieldType.FLOAT) );

			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.OnRouteLatitude, MBSField.FieldType.FLOAT ) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.OnRouteLongitude, MBSField.FieldType.FLOAT ) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.OnSiteLatitude, MBSField.FieldType.FLOAT ) );
			dbStructureS.addColumnIfMissing( TableJobs.TABLENAME, new MBSField( Fields.OnSiteLongitude, MBSField.FieldType.FLOAT ) );

			// This call and the next two change the SystemEquipment table, which is named by a
			// literal, so their timing depends on the jobs version check.
			dbStructureS.addColumnIfMissing( "SystemEquipment", new MBSField( "WarrantyType", MBSField.FieldType.VARCHAR, 50 ) );

			dbStructureS.addColumnIfMissing( "SystemEquipment", new MBSField( "AssetNo", MBSField.FieldType.VARCHAR, 50 ) );
			dbStructureS.addColumnIfMissing( "SystemEquipment", new MBSField( "MaintSeqNoTwo", MBSField.FieldType.FLOAT) );

		}

        if ( OldVersion < 41 )
        {
            final MBSDBStructure dbStructureS;
            dbStructureS = new MBSDBStructure(context, sqLiteDatabase);
            // These add three DATE columns. The on-route one is named OnRouteDateTimeLocation,
            // which is a different column from the one named by ONROUTEDATETIME.
            dbStructureS.addColumnIfMissing(TableJobs.TABLENAME, new MBSField(Fields.OnRouteDateTimeLocation, MBSField.FieldType.DATE));
            dbStructureS.addColumnIfMissing(TableJobs.TABLENAME, new MBSField(Fields.OnSiteDateTime, MBSField.FieldType.DATE));
            dbStructureS.addColumnIfMissing(TableJobs.TABLENAME, new MBSField(Fields.OnCompleteDateTime, MBSField.FieldType.DATE));
        }

		if ( OldVersion < 48 )
		{
			final MBSDBStructure dbStructureJA;
			dbStructureJA = new MBSDBStructure(context, sqLiteDatabase);
            // The blocks for below 48 and below 49 alter the jobattachments table, named by a
            // literal. They add two BOOLEAN flags, an attachment number, a 255-character server
            // file name and, in the next block, the server file size.
            dbStructureJA.addColumnIfMissing ( "jobattachments", new MBSField ( "DownloadFromServerComplete", MBSField.FieldType.BOOLEAN) );
            dbStructureJA.addColumnIfMissing ( "jobattachments", new MBSField ( "IsServerFile", MBSField.FieldType.BOOLEAN) );
			dbStructureJA.addColumnIfMissing ( "jobattachments", new MBSField ( "AttachmentNo", MBSField.FieldType.INTEGER) );
			dbStructureJA.addColumnIfMissing ( "jobattachments", new MBSField ( "ServerFileName", MBSField.FieldType.VARCHAR, 255) );

		}

		if ( OldVersion < 49 )
		{
			final MBSDBStructure dbStructureJA;
			dbStructureJA = new MBSDBStructure(context, sqLiteDatabase);
			dbStructureJA.addColumnIfMissing ( "jobattachments", new MBSField ( "ServerFileSize", MBSField.FieldType.INTEGER) );
		}

		if ( OldVersion < 55)
		{
			final MBSDBStructure dbStructureJA;
			dbStructureJA = new MBSDBStructure(context, sqLiteDatabase);
			dbStructureJA.addColumnIfMissing ( TableJobs.TABLENAME, new MBSField ( TableJobs.Fields.JotForms, MBSField.FieldType.INTEGER) );
		}

	}

	/**
	 * Clears JOBLINKID on the row whose _id equals jobId. The id is written into the statement as
	 * digits, and the empty array means no bound arguments; an id that matches no row updates
	 * nothing. Both unlinkJob overloads are instance methods, so a caller needs a TableJobs
	 * object.
	 */
	public void unlinkJob( Context context, long jobId )
	{
		MBSDBHelper.executeSQL( "UPDATE " + TABLENAME + " SET " + Fields.JOBLINKID + " = NULL WHERE " + Fields.ID + " = " + Long.toString( jobId ), new String[0], context );
	}

	/**
	 * Clears JOBLINKID on every row that has this CallNumber and CallActionNumber pair: if several
	 * rows match, all are unlinked, and if none match, nothing changes. For example, 1234 and 2
	 * give WHERE CallNumber = 1234 AND CallActionNumber = 2.
	 */
	public void unlinkJob( Context context, int callNumber, int callActionNumber )
	{
		MBSDBHelper.executeSQL( "UPDATE " + TABLENAME + " SET " + Fields.JOBLINKID + " = NULL WHERE " + Fields.CALLNUMBER + " = " + Integer.toString( callNumber )
				+ " AND " + Fields.CALLACTIONNUMBER + " = " + Integer.toString( callActionNumber ), new String[0], context );
	}

	/**
	 * Several constants here share one string and so address the same column: ROWID, ID and PK
	 * give _id; SIGNATURE and CUSTOMERSIGNATURE give Signature; SIGNATURENAME and
	 * CUSTOMERSIGNATURENAME give SignatureName; FAULTGROUPCODEREQ and COMPLETEONLYIFFAULTS give
	 * CompleteOnlyIfFaults; RECEIVEDDATETIME and RECEIVEDDATE give ReceivedDate.
	 */
	public static class Fields
	{

		public final static String NO_ACCESS = "NO_ACCESS";


		public final static String ROWID = "_id";


		public final static String ID = "_id";
		public final static String PK = ID;

		public final static String SYSTEMNO = "SystemNo";
		public final static String JOBDESC = "JobDesc";
		public final static String STARTDATETIME = "StartDateTime";
		public final static String ENDDATETIME = "EndDateTime";
		public final static String CONTRACTTYPE = "ContractType";
		public final static String DECLINETYPE = "DeclineType";
		public final static String CONTACT = "Contact";
		public final static String CONTACTTEL = "ContactTel";
		public final static String TELEPHONE = "Telephone";
		public final static String BATCHNO = "BatchNo";
		public final static String MOBILETELNUMBER = "MobileTelNumber";
		public final static String DOCKETEMAILADDRESS = "DocketEmailAddress";
		public final static String NAME = "Name";
		public final static String ADDRESS1 = "Address1";
		public final static String ADDRESS2 = "Address2";
		public final static String ADDRESS3 = "Address3";
		public final static String ADDRESS4 = "Address4";
		public final static String POSTCODE = "Postcode";
		public final static String ENGINEERCODE = "EngineerCode";
		public final static String REASONFORCALLCODE = "ReasonForCallCode";
		public final static String SITESELECTIONMETHOD = "SiteSelectionMethod";
		public final static String REASONFORCALL = "ReasonForCall";
		public final static String APPOINTMENTDATE = "AppointmentDate";
		public final static String APPOINTMENTFROMTIME = "AppointmentFromTime";
		public final static String APPOINTMENTTOTIME = "AppointmentToTime";
		public final static String RESPONSEHOURS = "ResponseHours";
		public final static String CHARGEABLECALL = "ChargeableCall";
		public final static String CUSTOMERLANGCODE = "CustomerLangCode";
		public final static String BUSINESSTERMSACCEPTED = "BusinessTermsAccepted";
		public final static String CALLNUMBER = "CallNumber";
		public final static String JOBUPDATED = "JobUpdated";
		public final static String RECEIVEDDATETIME = "ReceivedDate";
		public final static String UID = "UID";
		public final static String FAULTGROUPCODEREQ = "CompleteOnlyIfFaults";
		public final static String ADDITIONALCOMMENTS = "AdditionalComments";
		public final static String SIGNATURE = "Signature";
		public final static String CUSTOMERSIGNATURE = "Signature";
		public final static String CALLACTIONNUMBER = "CallActionNumber";
		public final static String SIGNEDDATETIME = "SignedDateTime";
		public final static String SIGNATURENAME = "SignatureName";
		public final static String CUSTOMERSIGNATURENAME = "SignatureName";

		public final static String COMPLETEONLYIFFAULTS = "CompleteOnlyIfFaults";
		public final static String FAULTCODE = "FaultCode";
		public final static String FAULTGROUP = "FaultGroup";
		public final static String STATE = "State";
		public final static String SYSTEMDESC = "SystemDesc";
		public final static String SITEID = "SiteID";
		public final static String TRAVELTIME = "TravelTime";
		public final static String MILES = "Miles";
		public final static String POLICED_YNU = "Policed_YNU";
		public final static String ROUTEDESCRIPTION = "RouteDescription";
		public final static String CALLTYPE = "CallType";
		public final static String CALLTYPEDESC = "CallTypeDesc";
		public final static String PRODUCTCHECKLISTENABLED = "ProductChecklistEnabled";
		public final static String ARCNAME = "ARCName";
		public final static String SYSTEMINSTALLEDDATE = "SystemInstalledDate";
		public final static String LASTMAINTENANCETYPE = "LastMaintenanceType";
		public final static String LASTMAINTENANCEDATE = "LastMaintenanceDate";
		public final static String LOGGEDDATETIME = "LoggedDateTime";
		public final static String ONROUTEDATETIME = "OnRouteDateTime";
		public final static String DEADLINEDATETIME = "DeadlineDateTime";
		public final static String RECEIVEDDATE = "ReceivedDate";
		public final static String PRIORITY = "Priority";
		public final static String INCORRECTMASID = "IncorrectMASID";
		public final static String RISKASSESSSIGNATURE = "RiskAssessSignature";
		public final static String RISKASSESSSIGNATURENAME = "RiskAssessSignatureName";
		public final static String RISKASSESSSIGNEDDATETIME = "RiskAssessSignedDateTime";
		public final static String ENGINEERSIGNATURE = "EngineerSignature";
		public final static String ENGINEERSIGNATURENAME = "EngineerSignatureName";
		public final static String ENGINEERSIGNEDDATETIME = "EngineerSignedDateTime";
		public final static String DELETIONUNIQUEREF = "DeletionUniqueRef";
		public final static String ENGINEERRATING = "EngineerRating";
		public final static String ENGDESC = "EngDesc";
		public final static String SECURITYGRADING = "SecurityGrading";
		public static final String COMMUNICATORCODE = "CommunicatorCode";
		public static final String MAXSPENDATTIMEOFSERVICE = "MaxSpendAtTimeOfService";
		/**
		 * Unlike the other column names this one is upper case; unlinkJob and the version 16 step
		 * both use this exact string, for the column and for its index.
		 */
		public static final String JOBLINKID = "JOBLINKID";

        public static final String OnRouteDateTimeLocation = "OnRouteDateTimeLocation";
        public static final String OnSiteDateTime = "OnSiteDateTime";
        public static final String OnCompleteDateTime = "OnCompleteDateTime";

		public final static String OnCompleteLatitude = "OnCompleteLatitude";
		public final static String OnCompleteLongitude = "OnCompleteLongitude";

		public final static String OnRouteLatitude = "OnRouteLatitude";
		public final static String OnRouteLongitude = "OnRouteLongitude";

		public final static String OnSiteLatitude = "OnSiteLatitude";
		public final static String OnSiteLongitude = "OnSiteLongitude";

		public final static String ARCContractNumber = "ARCContractNumber";
		public final static String DualMonitoringCode = "DualMonitoringCode";
		public final static String StuNuaNumber = "StuNuaNumber";

		public final static String DOCKETNO = "DocketNo";
        /**
         * The constant name and the column name differ, so the version 55 step adds an INTEGER
         * column called JotFormCount.
         */
        public final static String JotForms = "JotFormCount";

	}

	/**
	 * Holds no index names; the JOBLINKID index from the version 16 step is described through
	 * MBSIndexDefinition instead.
	 */
	public static class Indexes
	{


	}
}
