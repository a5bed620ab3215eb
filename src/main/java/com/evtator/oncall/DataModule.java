/*
 * Gathers the app's shared constants and a few file-path helpers in one static holder. getBasePath
 * resolves the app's external files directory and creates it if needed, and the attachment, log
 * and temp helpers build a named subdirectory under it, returning null when either level is
 * unavailable. The remaining nested classes name the database file, column types, socket message
 * tags, error codes, job states and, per table, a table name, most with a content-provider Uri and
 * a Fields class of column names. Nothing here holds runtime state beyond the few non-final static
 * fields.
 */
package com.evtator.oncall;

import android.content.Context;
import android.net.Uri;

import com.evtator.oncall.database.contentProviders.AutotextitemsContentProvider;
import com.evtator.oncall.database.contentProviders.CallreasonContentProvider;
import com.evtator.oncall.database.contentProviders.ChecklistitemsContentProvider;
import com.evtator.oncall.database.contentProviders.ConfigurationContentProvider;
import com.evtator.oncall.database.contentProviders.DatacounterContentProvider;
import com.evtator.oncall.database.contentProviders.EngineerratingsContentProvider;
import com.evtator.oncall.database.contentProviders.EngineersContentProvider;
import com.evtator.oncall.database.contentProviders.FaultcodesContentProvider;
import com.evtator.oncall.database.contentProviders.FaultgroupsContentProvider;
import com.evtator.oncall.database.contentProviders.FollowupitemsContentProvider;
import com.evtator.oncall.database.contentProviders.FollowupsContentProvider;
import com.evtator.oncall.database.contentProviders.JobattachmentsContentProvider;
import com.evtator.oncall.database.contentProviders.JobchecklistContentProvider;
import com.evtator.oncall.database.contentProviders.JobhistoryContentProvider;
import com.evtator.oncall.database.contentProviders.JoblaboursubanalysisContentProvider;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.database.contentProviders.JobupdatesContentProvider;
import com.evtator.oncall.database.contentProviders.LaboursubanalysisitemsContentProvider;
import com.evtator.oncall.database.contentProviders.MobiletransactionsContentProvider;
import com.evtator.oncall.database.contentProviders.OohjobsystemsContentProvider;
import com.evtator.oncall.database.contentProviders.PartsusedContentProvider;
import com.evtator.oncall.database.contentProviders.ProductchecklistContentProvider;
import com.evtator.oncall.database.contentProviders.ProductgroupsContentProvider;
import com.evtator.oncall.database.contentProviders.ProductsContentProvider;
import com.evtator.oncall.database.contentProviders.SitesContentProvider;
import com.evtator.oncall.database.contentProviders.SitesystemsContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipmentContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipprodchecklistContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipproditemsContentProvider;
import com.evtator.oncall.database.contentProviders.SystemmaintreplacementpartsContentProvider;
import com.evtator.oncall.database.contentProviders.TransactionlogContentProvider;
import com.evtator.oncall.database.contentProviders.VatratesContentProvider;

import java.io.File;

/**
 * Every member is static, so code reaches it as DataModule.X without an instance.
 */
public class DataModule {
	
	/**
	 * Same string as PK_FieldName and as the PK/ROWID constants in the Fields classes below;
	 * changing one without the others would make them name different columns.
	 */
	public static final String ROWID = "_id";


    /**
     * Subdirectory names under getBasePath; the log and temp names are private and reached only
     * through their getters, while ATT_SUB_DIR is public so other code can form attachment paths
     * itself.
     */
    private static final String LOG_SUB_DIR = "logs";
    private static final String TEMP_SUB_DIR = "temp";
    public static final String ATT_SUB_DIR = "files";


    /**
     * Returns the app-specific directory on external storage, creating it if it is missing, or
     * null when that storage is not available; the mkdirs result is not checked, so the returned
     * File is the path and not proof that the directory exists.
     */
    public static File getBasePath(Context context) {


        // With a null type argument, Context.getExternalFilesDir gives the top of the app's
        // private external files area, and null when shared storage is not currently mounted.
        File path = context.getExternalFilesDir(null);

        // The null test must come first; the short-circuit && stops exists() from being called on
        // a null path.
        if ((path != null) && (!path.exists())){
            path.mkdirs();
        }

        return path;

    }



    /**
     * Returns getBasePath plus "files", for example ".../files" becoming ".../files/files", or
     * null if the base is null or the subdirectory can neither be found nor created.
     */
    public static File getAttachmentBasePath(Context context) {

        // Reuses basePath as the result variable, so on the success path it is replaced by the
        // subdirectory and on failure by null.
        File basePath = getBasePath(context);
        if (basePath != null) {
            File attachmentPath = new File(basePath, ATT_SUB_DIR);
            // exists() is tested before mkdirs() because mkdirs() returns false when the directory
            // is already there; calling mkdirs() alone would turn an existing folder into a null
            // result on every later call.
            if ((attachmentPath.exists()) || (attachmentPath.mkdirs())){
                basePath = attachmentPath;
            } else {
                // Null is the only failure signal, so callers must check for it before building
                // file paths.
                basePath = null;
            }

        }

        return basePath;
    }


    /**
     * Same steps as getAttachmentBasePath with the "logs" subdirectory: null when external storage
     * is absent or the folder cannot be made.
     */
    public static File getLogBasePath(Context context) {

        File basePath = getBasePath(context);
        if (basePath != null) {
            File logPath = new File(basePath, LOG_SUB_DIR);
            // Checks exists() before mkdirs() for the same reason as the attachment path, since
            // mkdirs() reports false for a directory that already exists.
            if ((logPath.exists()) || (logPath.mkdirs())){
                basePath = logPath;
            } else {
                basePath = null;
            }

        }

        return basePath;
    }


    /**
     * Same steps as the other two path helpers with the "temp" subdirectory.
     */
    public static File getTempBasePath(Context context) {
        File basePath = getBasePath(context);
        if (basePath != null) {
            File tempPath = new File(basePath, TEMP_SUB_DIR);
            // mkdirs() also creates the base directory if it is missing, so this step succeeds
            // even when getBasePath could not create it.
            if ((tempPath.exists()) || (tempPath.mkdirs())){
                basePath = tempPath;
            } else {
                basePath = null;
            }
        }
        return basePath;
    }


    /**
     * PK_FieldName followed by PK_FieldType forms the column definition "_id Integer Primary Key
     * AutoIncrement Not Null".
     */
    public final static String PK_FieldName = "_id";
    public final static String PK_FieldType = "Integer Primary Key AutoIncrement Not Null";
    /**
     * Name of the database file.
     */
    public final static String DB_NAME = "MobileData.DB";


    /**
     * Same column name as the LastEditDateTime constants in the lookup tables' Fields classes
     * below.
     */
    public final static String _LastEditDateTime = "LastEditDateTime";
    /**
     * Type names for column definitions; under SQLite's type-affinity rules Text and VarChar take
     * TEXT affinity, while Date, Time and DateTime take NUMERIC affinity.
     */
    public final static String FT_Text = "Text";
    public final static String FT_Date = "Date";
    public final static String FT_Time = "Time";
    public final static String FT_DateTime = "DateTime";
    public final static String FT_VarChar = "VarChar";


    /**
     * JSON key names; ITEMS maps to "CALLSLIST", so code reading the JSON must use the string
     * value and not the constant name.
     */
    public static final class JobJSONFields {
        // USER DATA
        public static final String ITEMS = "CALLSLIST";
    }


    // - - - - - SOCKET DATA IDENTIFIERS - - - - -


    private static class Constants {

        /**
         * Start and end marker strings; because Constants is a private nested class, only code
         * inside DataModule can read them even though the fields are public.
         */
        public static final String MBSSTART = "##MBSSTART##";
        public static final String MBSEND = "##MBSEND##";

    }


    /**
     * CHECKFORUPDATES is not final, so any code in DataModule could reassign it; the private class
     * keeps that reach inside this file.
     */
    private static class SocketCommands {
        // COMMANDS
        public static String CHECKFORUPDATES = "CHECKFORUPDATES";

    }


    /**
     * Message type tags sent or received as strings; several constant names differ from their
     * values (JOBS is "NEWCALL", SYSTEMS is "SYSTEMLIST", STATUS is "SystemStatusUpdate"), so
     * match on the exact string, including its case.
     */
    public static class MBSDataType {
        // USER DATA
        public static final String LOGIN = "LOGIN";
        /**
         * JOBS and PDAGENCALL are separate tags, so a job message can arrive under either name.
         */
        public static final String JOBS = "NEWCALL";
        public static final String JOBSTATUS = "JOBSTATUS";
        public static final String SYSTEMS = "SYSTEMLIST";
        public static final String CALLOUT = "CALLOUT";
        public static final String TRANSFER = "TRANSFER";
        public static final String CALLREASON = "CALLREASONLIST";
        public static final String FOLLOWUPS = "FOLLOWUPLIST";
        public static final String LABOURUPDATE = "LABOURUPDATE";
        public static final String LABOURSUBANALYSIS = "LABOURSUBANALYSISLIST";
        public static final String AUTOTEXT = "AUTOTEXTLIST";
        public static final String ATTACHMENT = "ATTACHMENT";
        public static final String ENGSTATUS = "ENGSTATUS";
        public static final String PDAGENCALL = "PDAGENCALL";
        public static final String PRODUCTCHECKLIST = "PRODUCTCHECKLIST";
        /**
         * Unlike most tags here, this value is mixed case, and EOT and TEST below are too; any
         * comparison that is case-sensitive must use them exactly as written.
         */
        public static final String STATUS = "SystemStatusUpdate";
        public static final String CANCELJOBS = "JOBCANCELLIST";
        public static final String DELETIONS = "DELLIST";
        public static final String EOT = "EndOfTransaction";
        public static final String TEST = "Test";
        /**
         * ACK and NACK are the two reply tags; they are distinct strings, so a reply can be told
         * apart by a plain equality test.
         */
        public static final String ACK = "ACK";
        public static final String NACK = "NACK";

        // LOOK UP DATA
        public static final String SITES = "SITESLIST";
        /**
         * Lookup-list tags; as with the user-data tags, names and values differ, for example
         * VATCODES is "VATCODELIST" and PRODUCTGROUPS is "PRODGROUPLIST".
         */
        public static final String ENGINEERS = "ENGINEERLIST";
        public static final String FAULTCODES = "FAULTCODES";
        public static final String FAULTGROUPS = "FAULTGROUPS";
        public static final String ENGINEERRATINGS = "ENGINEERRATINGS";
        public static final String VATCODES = "VATCODELIST";
        public static final String PRODUCTS = "PRODUCTLIST";
        public static final String PRODUCTGROUPS = "PRODGROUPLIST";
        public static final String CHECKLISTITEMS = "CHECKLISTITEMS";
        public static final String FORMFILE = "FORMFILE";


    }


    /**
     * Command strings, each beginning "OC", kept separate from the MBSDataType tags above.
     */
    public static class MBSCommands {

        // CALL SERVER FUNCTIONS
        public static final String CLIENTDATA = "OCCLIENTDATA"; // Request for data
        public static final String SERVERDATA = "OCSERVERDATA"; // Result set of data
        public static final String SERVERTEST = "OCTEST";  //  Server Test
    }


    /**
     * Fixed application name and namespace strings.
     */
    public static class AppData {
        public static final String APPNAME = "OnCall";
        public static final String NAMESPACE = "com.evtator";
    }


    /**
     * Preference file names; FILE_NAME is not final, so other code can change it, which would make
     * later reads use a different preferences file from earlier writes.
     */
    public static class PrefFiles {
        public static class ViewPrefs {
            public static String FILE_NAME = "View_Prefs";
        }
    }


    /**
     * Two groups of long codes: negative values from -1001 and positive values from 3001 to 3009;
     * new codes must not reuse an existing value, since a code is only useful if it is unique.
     */
    public static class ErrorCodes {
        public static final long errSocketTimeout = -1001;
        public static final long errNoDataReceived = -1002;

        public static final long errFailedToCreateDM = 3001;
        public static final long errFailedToCreateCodeDM = 3002;
        public static final long errFailedToLogon = 3003;
        public static final long errDataTypeIsNil = 3004;
        public static final long errChecksumMismatch = 3005;
        public static final long errUnKnownDataType = 3006;
        public static final long errCannotFindCustomer = 3007;
        public static final long errCannotFindSite = 3008;
        public static final long errCannotFindSystemType = 3009;

    }




    /**
     * Classifies call numbers by comparing them with the two negative markers PDA (-1) and CALLOUT
     * (-2) declared at the end of this class.
     */
    public static class OOH {

        /**
         * True for -1 or -2 and false otherwise; for example isOOHJob(-1) and isOOHJob(-2) are
         * true, while isOOHJob(1234) is false.
         */
        public static boolean isOOHJob(long callNo) {
            if ((callNo == PDA) || (callNo == CALLOUT)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Narrower than isOOHJob: only -2 matches, so isCallOut(-1) is false even though
         * isOOHJob(-1) is true.
         */
        public static boolean isCallOut(long callNo) {
            if (callNo == CALLOUT) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * These are declared after the methods that use them, which Java allows for static
         * constants. They must stay distinct from each other and from any value a caller passes as
         * a real call number, or isOOHJob and isCallOut give wrong answers.
         */
        public static final int PDA = -1;
        public static final int CALLOUT = -2;
    }



    // - - - - - BEGIN - JOB STATES AND FIELDS - - - - -
    public static class DeclineType {
        /**
         * Unknown (-1) sits below the three real choices 0 to 2, giving a value that no real
         * choice can hold.
         */
        public static final int Unknown = -1;
        public static final int CannotDecline = 0;
        public static final int WithConfirmation = 1;
        public static final int WithoutConfirmation = 2;
    }

    /**
     * One-letter codes; the Jobs.Fields.SiteSelectionMethod column has the same name as this
     * class.
     */
    public static class SiteSelectionMethod {
        public static final String PDA = "P";
        public static final String CITRIX = "C";
    }

    /**
     * Integer job states; most run from 0 upward, but no state has the value 9, and OnSite_RA is
     * negative, so code should compare exact values rather than assume a continuous range.
     */
    public static class JobState {

        /**
         * -1 is outside the range of the normal states.
         */
        public static final int UnKnown = -1;
        public static final int New = 0;
        public static final int Accepted = 1;
        public static final int Declined = 2;
        public static final int OnRoute = 3;
        public static final int OnHold = 4;
        public static final int OnSite = 5;
        public static final int Complete = 6;
        public static final int Deleted = 7;
        public static final int Cancelled = 8;
        /**
         * Value 10, not 9, so a range check such as state <= Cancelled does not include it.
         */
        public static final int CompleteNoAccess = 10;

        // SPECIAL RISK ASSESSOR STATE
        public static final int OnSite_RA = -5;

    }


    /**
     * Marked deprecated, so the compiler warns at each use of Jobs or its members, but the
     * constants still work.
     */
    @Deprecated
    public static class Jobs {
        public static final String TABLENAME = "Jobs";
        /**
         * Not a compile-time constant, so the first read of Jobs.Uri initializes Jobs and with it
         * JobsContentProvider; TABLENAME, a literal constant, is instead copied into callers when
         * they are compiled.
         */
        public static final Uri Uri = JobsContentProvider.CONTENT_URI;


        /**
         * PK and ROWID are two names for the same "_id" column.
         */
        public static class Fields {
            public static final String PK = "_id";
            public static final String ROWID = "_id";

            /**
             * Several constant names below differ from the column strings, for example Route is
             * "RouteDescription", CallAction is "CallActionNumber" and EngCode is "EngineerCode";
             * queries must use the constants and not the names.
             */
            public static final String BatchNo = "BatchNo";
            public static final String DocketNo = "DocketNo";
            public static final String DocketEmailAddress = "DocketEmailAddress";

            public static final String IncorrectMASID = "IncorrectMASID";

            public static final String SiteSelectionMethod = "SiteSelectionMethod";
            public static final String DeclineType = "DeclineType";
            public static final String DualMonitoringCode = "DualMonitoringCode";
            public static final String CommunicatorCode = "CommunicatorCode";
            public static final String DeletionUniqueRef = "DeletionUniqueRef";
            public static final String Route = "RouteDescription";
            public static final String StuNuaNumber = "StuNuaNumber";
            public static final String SecurityGrading = "SecurityGrading";
            public static final String ResponseHours = "ResponseHours";
            public static final String Policed_YNU = "Policed_YNU";
            public static final String ARCContractNumber = "ARCContractNumber";
            public static final String ARCName = "ARCName";



            public static final String JobUpdated = "JobUpdated";
            public static final String CallNumber = "CallNumber";
            public static final String CallAction = "CallActionNumber";
            public static final String EngCode = "EngineerCode";
            public static final String EngDesc = "EngDesc";
            public static final String CallType = "CallType";
            public static final String CallTypeDesc = "CallTypeDesc";
            /**
             * Constant name ends in Datetime but the column is "ReceivedDate".
             */
            public static final String ReceivedDatetime = "ReceivedDate";
            public static final String State = "State";
            public static final String ChargeableCall = "ChargeableCall";
            public static final String ContractType = "ContractType";
            public static final String Priority = "Priority";
            public static final String DeadlineDateTime = "DeadlineDateTime";

            public static final String SiteID = "SiteID";
            public static final String Name = "Name";
            public static final String Address1 = "Address1";
            public static final String Address2 = "Address2";
            public static final String Address3 = "Address3";
            public static final String Address4 = "Address4";
            /**
             * The column string is "Postcode", in lower case after the first letter, and is
             * spelled the same in Sites.
             */
            public static final String PostCode = "Postcode";
            public static final String Miles = "Miles";

            public static final String Contact = "Contact";
            public static final String Telephone = "Telephone";
            public static final String MobileTelNo = "MobileTelNumber";
            public static final String ContactTel = "ContactTel";
            public static final String SystemNo = "SystemNo";
            public static final String SystemDesc = "SystemDesc";
            public static final String SystemInstalledDate = "SystemInstalledDate";
            public static final String LastMaintenanceDate = "LastMaintenanceDate";
            public static final String LastMaintenanceType = "LastMaintenanceType";
            public static final String JobDesc = "JobDesc";
            public static final String FaultGroup = "FaultGroup";
            public static final String FaultCode = "FaultCode";
            public static final String AdditionalComments = "AdditionalComments";
            public static final String AppointmentDate = "AppointmentDate";
            public static final String AppointmentFromTime = "AppointmentFromTime";
            public static final String AppointmentToTime = "AppointmentToTime";

            public static final String LoggedDateTime = "LoggedDateTime";
            public static final String OnRouteDateTime = "OnRouteDateTime";
            public static final String StartDateTime = "StartDateTime";
            public static final String EndDateTime = "EndDateTime";
            public static final String TravelTime = "TravelTime";


            /**
             * Customer signature columns carry no "Customer" prefix ("Signature", "SignatureName",
             * "SignedDateTime"), unlike the engineer and risk-assessor groups below.
             */
            public static final String CustomerSignature = "Signature";
            public static final String CustomerSignatureName = "SignatureName";
            public static final String CustomerSignedDateTime = "SignedDateTime";

            public static final String EngineerSignature = "EngineerSignature";
            public static final String EngineerSignatureName = "EngineerSignatureName";
            public static final String EngineerSignedDateTime = "EngineerSignedDateTime";

            public static final String RiskAssessSignature = "RiskAssessSignature";
            public static final String RiskAssessSignatureName = "RiskAssessSignatureName";
            public static final String RiskAssessSignedDateTime = "RiskAssessSignedDateTime";

            public static final String BusinessTermsAccepted = "BusinessTermsAccepted";

            public static final String EngineerRating = "EngineerRating";
            public static final String ReasonForCall = "ReasonForCall";
            public static final String ReasonForCallCode = "ReasonForCallCode";

            /**
             * Constant FaultGroupCodeReq maps to the column "CompleteOnlyIfFaults", whose name
             * does not follow from the constant's.
             */
            public static final String FaultGroupCodeReq = "CompleteOnlyIfFaults";
            public static final String ProductCheckListEnabled = "ProductChecklistEnabled";
            public static final String CustomerLangCode = "CustomerLangCode";



            public static final String UID = "UID";

        }
    }


    /**
     * Attachment records; JobNo maps to "JobNumber" and SendToOffice to "SendBackToOffice".
     */
    public static class JobAttachments {

        public static final String TABLENAME = "JobAttachments";

        public static final Uri Uri = JobattachmentsContentProvider.CONTENT_URI;




        /**
         * PK and RowID both name the "_id" column.
         */
        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String AttachmentNo = "AttachmentNo";
            public static final String IsServerFile = "IsServerFile";
            public static final String ServerFileSize = "ServerFileSize";
            public static final String DownloadFromServerComplete = "DownloadFromServerComplete";
            public static final String FileName = "FileName";
            public static final String Description = "Description";
            public static final String JobNo = "JobNumber";
            public static final String SendToOffice = "SendBackToOffice";
        }
    }


    /**
     * Holds a JobID column and a JSON column.
     */
    public static class JobUpdates {

        public static final String TABLENAME = "JobUpdates";

        public static final Uri Uri = JobupdatesContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobID = "JobID";
            public static final String JSON = "JSON";
        }
    }


    /**
     * Site records; address columns are "Add1" to "Add4", not the "Address1" to "Address4" used in
     * Jobs, so copying between the two tables needs a mapping.
     */
    public static class Sites {
        public static final String TABLENAME = "Sites";

        public static final Uri Uri = SitesContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String SiteID = "SiteID";
            public static final String Name = "Name";
            public static final String SearchName = "SearchName";
            public static final String AdminContact = "AdminContact";
            public static final String CreditWithdrawn = "CreditWithdrawn";
            public static final String Add1 = "Add1";
            public static final String Add2 = "Add2";
            public static final String Add3 = "Add3";
            public static final String Add4 = "Add4";
            public static final String PostCode = "Postcode";
            public static final String MobileTelNo = "MobileTelNumber";
            public static final String Telephone = "Telephone";
            public static final String AmountDue = "AmountDue";
            public static final String LastEditDateTime = "LastEditDateTime";

        }
    }


    /**
     * Description maps to the column "SystemDescription".
     */
    public static class SiteSystems {
        public static final String TABLENAME = "SiteSystems";

        public static final Uri Uri = SitesystemsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";


            public static final String SystemNo = "SystemNo";
            public static final String SiteID = "SiteID";
            public static final String Description = "SystemDescription";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * Equipment records keyed by the JobNumber and EquipNumber columns beside the "_id" key.
     */
    public static class SystemEquipment {
        public static final String TABLENAME = "SystemEquipment";

        public static final Uri Uri = SystemequipmentContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String EquipNumber = "EquipNumber";

            public static final String ProdCode = "ProdCode";
            public static final String Description = "Description";
            public static final String SerialNo = "SerialNo";
            public static final String WarrantyDate = "WarrantyDate";
            public static final String WarrantyType = "WarrantyType";
            public static final String AssetNo = "AssetNo";
            public static final String Location = "Location";
            public static final String Zone = "Zone";

            public static final String Quantity = "Quantity";

            /**
             * Two separate columns with the same stem; MaintSeqNoTwo is not a repeat of
             * MaintSeqNo.
             */
            public static final String MaintSeqNo = "MaintSeqNo";
            public static final String MaintSeqNoTwo = "MaintSeqNoTwo";

        }
    }


    /**
     * Replacement-part records with JobNumber and ItemNo columns, plus Completed and
     * CompletionText columns.
     */
    public static class SystemMaintReplacementParts {
        public static final String TABLENAME = "SystemMaintReplacementParts";

        public static final Uri Uri = SystemmaintreplacementpartsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String ItemNo = "ItemNo";


            public static final String ProductCode = "ProductCode";
            public static final String Description = "Description";
            public static final String DueDate = "DueDate";
            public static final String Quantity = "Quantity";

            public static final String Memo = "Memo";

            public static final String Completed = "Completed";
            public static final String CompletionText = "CompletionText";

        }

    }

    /**
     * Item rows identified by JobNumber, EquipNumber and ItemNo, the first two matching the column
     * names in SystemEquipment.
     */
    public static class SystemEquipProdItems {
        public static final String TABLENAME = "SystemEquipProdItems";

        public static final Uri Uri = SystemequipproditemsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String EquipNumber = "EquipNumber";
            public static final String ItemNo = "ItemNo";

            public static final String SerialNo = "SerialNo";
            public static final String WarrantyDate = "WarrantyDate";

            public static final String ProductCode = "ProductCode";

        }
    }

    /**
     * Adds Sequence and ChecklistCode to the JobNumber, EquipNumber and ItemNo columns used by
     * SystemEquipProdItems.
     */
    public static class SystemEquipProdChecklist {
        public static final String TABLENAME = "SystemEquipProdChecklist";

        public static final Uri Uri = SystemequipprodchecklistContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String EquipNumber = "EquipNumber";
            public static final String ItemNo = "ItemNo";
            public static final String Sequence = "Sequence";

            public static final String ChecklistCode = "ChecklistCode";
            public static final String Checked = "Checked";
            public static final String Comments = "Comments";
            public static final String TextRequired = "TextRequired";

            public static final String ProductCode = "ProductCode";


        }
    }


    /**
     * Uses upper-case constant names, unlike most Fields classes; CODE maps to "ProductCode" and
     * VATRate to "VATRateCode".
     */
    public static class Products {
        public static final String TABLENAME = "Products";

        public static final Uri Uri = ProductsContentProvider.CONTENT_URI;

        public static class Fields {

            public static final String ROWID = "_id";
            public static final String PK = "_id";

            public static final String CODE = "ProductCode";
            /**
             * The column string is "Description"; only the constant name is spelled DESCRIPION.
             */
            public static final String DESCRIPION = "Description";
            public static final String GROUP = "ProductGroup";
            public static final String LASTEDITDATETIME = "LastEditDateTime";
            public static final String MaintenancePrice = "MaintenancePrice";
            public static final String KEYITEM = "KeyItem";
            public static final String VATRate = "VATRateCode";

        }
    }


    /**
     * Code maps to the column "ProductGroupCode".
     */
    public static class ProductGroups {
        public static final String TABLENAME = "ProductGroups";

        public static final Uri Uri = ProductgroupsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "ProductGroupCode";
            public static final String Description = "Description";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * Seq and TextReq map to "Sequence" and "TextRequired", the same strings used by
     * SystemEquipProdChecklist.
     */
    public static class ProductChecklist {
        public static final String TABLENAME = "ProductChecklist";

        public static final Uri Uri = ProductchecklistContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String ProdCode = "ProductCode";
            public static final String CheckCode = "ChecklistCode";
            public static final String LastEditDateTime = "LastEditDateTime";

            public static final String Seq = "Sequence";
            public static final String TextReq = "TextRequired";
        }
    }


    /**
     * ChecklistCode here maps to "CheckListCode" with a capital L, while ChecklistItems and
     * SystemEquipProdChecklist use "ChecklistCode".
     */
    public static class JobChecklist {
        public static final String TABLENAME = "JobChecklist";

        public static final Uri Uri = JobchecklistContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String CheckListNumber = "CheckListNumber";
            public static final String DateChecked = "DateChecked";

            public static final String ChecklistCode = "CheckListCode";
            public static final String Text = "Text";
            public static final String Checked = "Checked";
            public static final String TextRequired = "TextRequired";
            public static final String ChecklistCodeType = "ChecklistCodeType";

        }
    }


    /**
     * A code-and-description lookup table with a LastEditDateTime column.
     */
    public static class CallReason {
        public static final String TABLENAME = "CallReason";

        public static final Uri Uri = CallreasonContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "Code";
            public static final String Description = "Description";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * Has no Uri member, and its TABLENAME and column constants are not final, so other code can
     * reassign them and callers read the current value at run time.
     */
    public static class CancelledJobs {
        public static String TABLENAME = "CancelledJobs";


        public static class Fields {
            public static String PK = "_id";
            public static String ROWID = "_id";

            public static String CallNo = "CallNumber";
            public static String CallActionNo = "CallActionNumber";
            public static String LoggedDateTime = "LoggedDateTime";
        }
    }


    /**
     * Table name "AutoTextItems" differs from the class name; Type maps to "AutoTextType".
     */
    public static class AutoText {
        public static final String TABLENAME = "AutoTextItems";

        public static final Uri Uri = AutotextitemsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "Code";
            public static final String Type = "AutoTextType";
            public static final String Text = "Text";
            public static final String LastEditDateTime = "LastEditDateTime";

        }
    }


    /**
     * Code and CodeType map to "ChecklistCode" and "ChecklistCodeType".
     */
    public static class ChecklistItems {
        public static final String TABLENAME = "ChecklistItems";

        public static final Uri Uri = ChecklistitemsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "ChecklistCode";
            public static final String CodeType = "ChecklistCodeType";
            public static final String Description = "Description";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * Setting columns; BOOKEDONTIME maps to "BookedOnAt", BUSINESS_TERMS to
     * "Terms_and_Conditions", and MAX_ATTACHMENTSIZE to a column whose name ends in "_kb".
     */
    public static class Configuration {
        public static final String TABLENAME = "Configuration";

        public static final Uri Uri = ConfigurationContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String ROWID = "_id";
            public static final String PK = "_id";

            public static final String DBVERSION = "DatabaseVersion";

            public static final String ALLOW_CALLFORWARDING = "Allow_CallForwarding";
            public static final String ALLOW_FUTURECOMPLETION = "Allow_FutureCompletion";
            public static final String AUTO_PROCESS_TIME = "AutoProcessTime";
            public static final String BUSINESS_TERMS = "Terms_and_Conditions";
            public static final String BOOKEDON = "BookedOn";
            public static final String BOOKEDONTIME = "BookedOnAt";
            public static final String ALLOW_CALLCHARGE = "Allow_SettingCallChargeable";

            public static final String ENABLE_CHECKLISTNABUTTON = "Enable_ChecklistNAButton";
            public static final String ENABLE_PRODCHECKLIST = "Enable_ProductChecklist";
            public static final String ENABLE_SYSEQUIPTAB = "Enable_SystemEquipmentTab";
            public static final String ENABLE_LABOURSUBANAL = "Enable_LabourSubAnalysis";
            public static final String ENABLE_SECURITY = "Enable_SecurityFields";

            public static final String FORCE_CUSTSIG = "Force_CustSig";
            public static final String FORCE_ENGINEERSIG = "Force_EngineerSig";
            public static final String FORCE_ENGINEERRATINGS = "Force_EngineerRatings";
            public static final String FORCE_BUSINESSTERMS = "Force_TAndC";
            public static final String FORCE_PRODSERIALNO = "Force_ProductSerialNo";


            public static final String INHOURS_CALLOUT_VATCODE = "InHoursCallOutVATCode";
            public static final String INHOURS_CALLOUT_CHARGE = "InHoursCallOutCharge";
            public static final String OOH_CALLOUT_VATCODE = "OOHCallOutVATCode";
            public static final String OOH_CALLOUT_CHARGE = "OOHCallOutCharge";
            public static final String MAX_ATTACHMENTSIZE = "MaxAttachmentSize_kb";
            public static final String COMPANY_NAME = "CompanyName";

        }
    }


    /**
     * DATACOUNT maps to the column "DataInMBs".
     */
    public static class DataCounter {
        public static final String TABLENAME = "DataCounter";

        public static final Uri Uri = DatacounterContentProvider.CONTENT_URI;


        public static class Fields {
            public static final String ROWID = "_id";

            public static final String PK = "_id";

            public static final String DATACOUNT = "DataInMBs";
            public static final String LASTSTARTEDDATE = "LastStartedDate";

        }
    }


    /**
     * Partner maps to "PartnerEngineerCode".
     */
    public static class Engineers {
        public static final String TABLENAME = "Engineers";

        public static final Uri Uri = EngineersContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "EngineerCode";
            public static final String Name = "Name";
            public static final String Partner = "PartnerEngineerCode";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * A code-and-description lookup table with a LastEditDateTime column.
     */
    public static class EngineerRatings {
        public static final String TABLENAME = "EngineerRatings";

        public static final Uri Uri = EngineerratingsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";
            public static final String Code = "Code";
            public static final String Description = "Description";
            public static final String LastEditDateTime = "LastEditDateTime";


        }
    }


    /**
     * FaultGroup maps to the column "CallFaultGroup".
     */
    public static class FaultCodes {
        public static final String TABLENAME = "FaultCodes";

        public static final Uri Uri = FaultcodesContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "Code";
            public static final String Description = "Description";
            public static final String FaultGroup = "CallFaultGroup";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * CustSigNotice maps to the column "OnCallSignatureNotice".
     */
    public static class FaultGroups {
        public static final String TABLENAME = "FaultGroups";

        public static final Uri Uri = FaultgroupsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "Code";
            public static final String Description = "Description";
            public static final String LastEditDateTime = "LastEditDateTime";
            public static final String CustSigNotice = "OnCallSignatureNotice";
        }
    }


    /**
     * JobNo and FollowUpNo map to "JobNumber" and "FollowUpNumber".
     */
    public static class FollowUps {
        public static final String TABLENAME = "FollowUps";

        public static final Uri Uri = FollowupsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNo = "JobNumber";
            public static final String FollowUpNo = "FollowUpNumber";
            public static final String FollowUpCode = "FollowUpCode";
            public static final String TextTaken = "TextTaken";

        }
    }




    /**
     * Type maps to "FollowUpType".
     */
    public static class FollowUpItems {
        public static final String TABLENAME = "FollowUpItems";

        public static final Uri Uri = FollowupitemsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "Code";
            public static final String Description = "Description";
            public static final String Type = "FollowUpType";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }





    // - - - - - BEGIN - TRANSFER - - - - -
    public static class TransactionLog {
        /**
         * DATE maps to "TransactionDate"; IN_OUT and JSON keep their names as column strings.
         */
        public static final String TABLENAME = "TransactionLog";

        public static final Uri Uri = TransactionlogContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String ROWID = "_id";

            public static final String DATE = "TransactionDate";
            public static final String IN_OUT = "IN_OUT";
            public static final String JSON = "JSON";
        }
    }


    /**
     * Table name is the lower-case "vatrates", and the Uri member is named URI, not Uri as in the
     * other table classes.
     */
    public static class VATCodes {
        public static final String TABLENAME = "vatrates";

        public static final Uri URI = VatratesContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String ROWID = "_id";

            public static final String CODE = "Code";
            public static final String RATE = "Rate";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * TABLENAME and Uri are not final, so they can be reassigned, and unlike the final String
     * constants they are read when the code runs rather than copied into callers at compile time.
     */
    public static class OOHJobSystems {
        public static String TABLENAME = "OOHJobSystems";

        public static Uri Uri = OohjobsystemsContentProvider.CONTENT_URI;


        public static class Fields {
            public static final String PK = "_id";
            public static final String ROWID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String SystemNumber = "SystemNumber";
            public static final String SystemDesc = "SystemDesc";
        }

    }


    /**
     * Same non-final TABLENAME and Uri as OOHJobSystems.
     */
    public static class PartsUsed {
        public static String TABLENAME = "PartsUsed";

        public static Uri Uri = PartsusedContentProvider.CONTENT_URI;


        public static class Fields {
            public static final String PK = "_id";
            public static final String ROWID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String ProductCode = "ProductCode";
            public static final String SerialNumber = "SerialNumber";
            public static final String QuantityOrdered = "QuantityOrdered";
            public static final String QuantityUsed = "QuantityUsed";
            public static final String PartUniqueNumber = "PartUniqueNumber";
        }

    }



    /**
     * Two data columns, DataType and Data.
     */
    public static class MobileTransactions {
        public static final String TABLENAME = "MobileTransactions";
        public static final Uri Uri = MobiletransactionsContentProvider.CONTENT_URI;


        public static class Fields {
            public static final String PK = "_id";
            public static final String ROWID = "_id";

            public static final String DATATYPE = "DataType";
            public static final String DATA = "Data";
        }
    }


    /**
     * A code-and-description lookup table with a LastEditDateTime column.
     */
    public static class LabourSubAnalysisItems {
        public static final String TABLENAME = "LabourSubAnalysisItems";

        public static final Uri Uri = LaboursubanalysisitemsContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String Code = "Code";
            public static final String Description = "Description";
            public static final String LastEditDateTime = "LastEditDateTime";
        }
    }


    /**
     * SubAnalysisNumber and SubAnalysisCode map to "LabourSubAnalysisNumber" and
     * "LabourSubAnalysisCode".
     */
    public static class JobLabourSubAnalysis {
        public static final String TABLENAME = "JobLabourSubAnalysis";

        public static final Uri Uri = JoblaboursubanalysisContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String JobNumber = "JobNumber";
            public static final String Minutes = "Minutes";
            public static final String Hours = "Hours";

            public static final String SubAnalysisNumber = "LabourSubAnalysisNumber";
            public static final String SubAnalysisCode = "LabourSubAnalysisCode";
        }
    }


    /**
     * Holds both an AlphaCallNumber and a numeric-named CallNumber column alongside JobNumber.
     */
    public static class JobHistory {
        public static final String TABLENAME = "JobHistory";

        public static final Uri Uri = JobhistoryContentProvider.CONTENT_URI;

        public static class Fields {
            public static final String PK = "_id";
            public static final String RowID = "_id";

            public static final String AlphaCallNumber = "AlphaCallNumber";
            public static final String CallNumber = "CallNumber";
            public static final String CallActionNumber = "CallActionNumber";
            public static final String EngDesc = "EngDesc";
            public static final String Engineer = "Engineer";
            public static final String JobDesc = "JobDesc";
            public static final String JobNumber = "JobNumber";
            public static final String StartedDateTime = "StartedDateTime";
            public static final String SystemDescription = "SystemDescription";
        }
    }


}
