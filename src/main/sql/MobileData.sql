-- Schema of the bundled database MobileData.DB, built into the app assets by pom.xml with sqlite3.
-- It is the schema a database has after MBSDatabaseUpgrade and every table class have upgraded it
-- to version 59, plus the one Configuration row the app reads before its first sync.
PRAGMA user_version = 59;

CREATE TABLE AutoTextItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    AutoTextType TEXT,
    Text TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_AUTOTEXTITEMS_Code ON AutoTextItems (Code);

CREATE TABLE CallReason (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    Description TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_CALLREASON_Code ON CallReason (Code);

CREATE TABLE CallType (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    Code VARCHAR(55),
    Description TEXT,
    LastEditDateTime TIMESTAMP
);

CREATE TABLE CancelledJobs (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    CallNumber INTEGER,
    CallActionNumber INTEGER,
    LoggedDateTime TIMESTAMP
);

CREATE TABLE ChecklistItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    ChecklistCode TEXT,
    ChecklistCodeType TEXT,
    Description TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_CHECKLISTITEMS_ChecklistCode ON ChecklistItems (ChecklistCode);

CREATE TABLE Configuration (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    DatabaseVersion INTEGER,
    BookedOn BOOLEAN,
    BookedOnAt TIMESTAMP,
    Enable_SecurityFields BOOLEAN,
    Force_ProductSerialNo BOOLEAN,
    Force_CustSig BOOLEAN,
    Allow_CallForwarding BOOLEAN,
    Allow_SettingCallChargeable BOOLEAN,
    Allow_FutureCompletion BOOLEAN,
    Force_EngineerRatings BOOLEAN,
    Force_TAndC BOOLEAN,
    Terms_and_Conditions TEXT,
    Enable_ProductChecklist BOOLEAN,
    Enable_ChecklistNAButton BOOLEAN,
    Enable_LabourSubAnalysis BOOLEAN,
    Enable_SystemEquipmentTab BOOLEAN,
    Force_EngineerSig BOOLEAN,
    MaxAttachmentSize_kb INTEGER,
    AutoProcessTime INTEGER DEFAULT '300',
    CompanyName VARCHAR(50),
    InHoursCallOutCharge FLOAT,
    OOHCallOutCharge FLOAT,
    InHoursCallOutVATCode INTEGER,
    OOHCallOutVATCode INTEGER,
    LocationEnabled BOOLEAN,
    API TEXT,
    IgnoreEmptyFormsOnJobCompletion BOOLEAN,
    CUSTOM_BUTTON_CAPTION TEXT,
    CUSTOM_BUTTON_URL TEXT,
    TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES BOOLEAN,
    TIMESHEET_AUTOCREATE_BOOKONOFF BOOLEAN,
    TIMESHEET_AUTOCREATE_ONACCEPT BOOLEAN,
    TIMESHEET_AUTOCREATE_ONCOMPLETE BOOLEAN,
    TIMESHEET_AUTOCREATE_ONRISKASSESSMENT BOOLEAN,
    TIMESHEET_AUTOCREATE_ONROUTE BOOLEAN,
    TIMESHEET_AUTOCREATE_ONSITE BOOLEAN,
    TIMESHEET_MIN_DIARY_APPT_MINUTES INTEGER,
    TIMESHEET_TRAVELTIME_TYPECODE TEXT,
    TIMESHEET_AUTOCREATEDENTRY_TYPECODE TEXT,
    TIMESHEET_TIMESHEETSIGNATUREREQUIRED BOOLEAN,
    RestrictProductsToMyLocation BOOLEAN,
    NoAccessEnabled BOOLEAN,
    OnCallTimePrecision INTEGER,
    StockEnabled BOOLEAN,
    PoEnabled BOOLEAN,
    StockAwaitingPickupQty FLOAT,
    PurchaseOrdersWaitingPickupQty INTEGER,
    OnlyAllowOneNewActiveTimeSheet BOOLEAN
);
INSERT INTO Configuration (_id, BookedOn, AutoProcessTime, API) VALUES (1, 0, 300, '1');

CREATE TABLE DataCounter (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    DataInMBs FLOAT,
    LastStartedDate TIMESTAMP
);

CREATE TABLE EngineerRatings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    Description TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_ENGINEERRATINGS_Code ON EngineerRatings (Code);

CREATE TABLE Engineers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    EngineerCode TEXT,
    Name TEXT,
    PartnerEngineerCode TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_ENGINEERS_EngineerCode ON Engineers (EngineerCode);

CREATE TABLE EngineerStock (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    ProductCode VARCHAR(255),
    QuantityInStock DOUBLE,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX idx_EngineerStock_ProductCode ON EngineerStock (ProductCode);

CREATE TABLE FaultCodes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    Description TEXT,
    CallFaultGroup TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_FAULTCODES_Code ON FaultCodes (Code);

CREATE TABLE FaultGroups (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    Description TEXT,
    OnCallSignatureNotice TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_FAULTGROUPS_Code ON FaultGroups (Code);

CREATE TABLE FollowUpItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    Description TEXT,
    FollowUpType TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_FOLLOWUPITEMS_Code ON FollowUpItems (Code);

CREATE TABLE FollowUps (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    FollowUpNumber INTEGER,
    FollowUpCode TEXT,
    TextTaken TEXT
);

CREATE TABLE JobAttachments (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    FileName TEXT,
    Description TEXT,
    SendBackToOffice BOOLEAN,
    DownloadFromServerComplete BOOLEAN,
    IsServerFile BOOLEAN,
    AttachmentNo INTEGER,
    ServerFileName VARCHAR(255),
    ServerFileSize INTEGER
);

CREATE TABLE JobChecklist (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    CheckListNumber INTEGER,
    CheckListCode TEXT,
    Text TEXT,
    TextRequired BOOLEAN,
    Checked BOOLEAN,
    ChecklistCodeType TEXT,
    DateChecked TIMESTAMP
);

CREATE TABLE JobHistory (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    CallNumber INTEGER,
    CallActionNumber INTEGER,
    AlphaCallNumber TEXT,
    StartedDateTime TIMESTAMP,
    Engineer TEXT,
    JobDesc TEXT,
    EngDesc TEXT,
    SystemDescription TEXT
);

CREATE TABLE JobLabourSubAnalysis (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    LabourSubAnalysisNumber INTEGER,
    LabourSubAnalysisCode TEXT,
    Hours INTEGER,
    Minutes INTEGER
);

CREATE TABLE Jobs (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    State INTEGER,
    CallNumber INTEGER,
    CallActionNumber INTEGER,
    BatchNo INTEGER,
    DeletionUniqueRef TEXT,
    JobUpdated BOOLEAN,
    DeclineType INTEGER,
    EngineerCode TEXT,
    EngDesc TEXT,
    CallType TEXT,
    CallTypeDesc TEXT,
    ContractType TEXT,
    Priority INTEGER,
    ResponseHours TEXT,
    ChargeableCall BOOLEAN,
    ReceivedDate TIMESTAMP,
    LoggedDateTime TIMESTAMP,
    DeadlineDateTime TIMESTAMP,
    AppointmentDate TIMESTAMP,
    AppointmentFromTime TIMESTAMP,
    AppointmentToTime TIMESTAMP,
    OnRouteDateTime TIMESTAMP,
    StartDateTime TIMESTAMP,
    EndDateTime TIMESTAMP,
    TravelTime TIMESTAMP,
    Miles INTEGER,
    SiteSelectionMethod TEXT,
    SiteID TEXT,
    Name TEXT,
    Address1 TEXT,
    Address2 TEXT,
    Address3 TEXT,
    Address4 TEXT,
    Postcode TEXT,
    Contact TEXT,
    ContactTel TEXT,
    Telephone TEXT,
    MobileTelNumber TEXT,
    DocketEmailAddress TEXT,
    DocketNo TEXT,
    SystemNo INTEGER,
    SystemDesc TEXT,
    SystemInstalledDate TIMESTAMP,
    LastMaintenanceDate TIMESTAMP,
    LastMaintenanceType TEXT,
    CommunicatorCode TEXT,
    SecurityGrading TEXT,
    ARCName TEXT,
    RouteDescription TEXT,
    Policed_YNU TEXT,
    JobDesc TEXT,
    ReasonForCall TEXT,
    ReasonForCallCode TEXT,
    FaultGroup TEXT,
    FaultCode TEXT,
    CompleteOnlyIfFaults BOOLEAN,
    ProductChecklistEnabled BOOLEAN,
    AdditionalComments TEXT,
    CustomerLangCode TEXT,
    BusinessTermsAccepted BOOLEAN,
    EngineerRating TEXT,
    NO_ACCESS BOOLEAN,
    Signature BLOB,
    SignatureName TEXT,
    SignedDateTime TIMESTAMP,
    EngineerSignature BLOB,
    EngineerSignatureName TEXT,
    EngineerSignedDateTime TIMESTAMP,
    RiskAssessSignature BLOB,
    RiskAssessSignatureName TEXT,
    RiskAssessSignedDateTime TIMESTAMP,
    UID VARCHAR,
    IncorrectMASID VARCHAR(12),
    MaxSpendAtTimeOfService FLOAT,
    JOBLINKID INTEGER,
    ARCContractNumber VARCHAR(20),
    DualMonitoringCode VARCHAR(20),
    StuNuaNumber VARCHAR(20),
    OnCompleteLatitude FLOAT,
    OnCompleteLongitude FLOAT,
    OnRouteLatitude FLOAT,
    OnRouteLongitude FLOAT,
    OnSiteLatitude FLOAT,
    OnSiteLongitude FLOAT,
    OnRouteDateTimeLocation DATE,
    OnSiteDateTime DATE,
    OnCompleteDateTime DATE,
    JotFormCount INTEGER
);
CREATE INDEX IDX_JOBS_JOBLINKID ON Jobs (JOBLINKID ASC);

CREATE TABLE JobUpdateAttachments (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER NOT NULL,
    FileName TEXT NOT NULL,
    Description TEXT,
    SendBackToOffice BOOLEAN
);
CREATE INDEX JobUpdateAttachments_JobNumber ON JobUpdateAttachments (JobNumber);

CREATE TABLE JobUpdates (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    JobID INTEGER,
    JSON TEXT
);
CREATE UNIQUE INDEX IDX_JOBUPDATES_JobID ON JobUpdates (JobID ASC);

CREATE TABLE JotForms (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    JobId INTEGER NOT NULL,
    Title VARCHAR(50),
    Url TEXT
);

CREATE TABLE LabourSubAnalysisItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Code TEXT,
    Description TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_LABOURSUBANALYSISITEMS_Code ON LabourSubAnalysisItems (Code);

CREATE TABLE Locations (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    DateTine TIMESTAMP NOT NULL,
    Latitude DOUBLE NOT NULL,
    Longitude DOUBLE NOT NULL,
    GPSStatus VARCHAR(255)
);
CREATE INDEX Locations_DateTine ON Locations (DateTine);

CREATE TABLE MobileTransactions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    DataType TEXT,
    Data TEXT
);

CREATE TABLE OnCallFormFieldOptions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    OnCallFormFieldID INTEGER NOT NULL,
    Caption TEXT NOT NULL
);
CREATE INDEX OnCallFormFieldOptions_OnCallFormFieldID ON OnCallFormFieldOptions (OnCallFormFieldID);

CREATE TABLE OnCallFormFields (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    SectionID INTEGER NOT NULL,
    Sequence INTEGER NOT NULL,
    Caption TEXT NOT NULL,
    DataType TEXT NOT NULL,
    Data TEXT,
    Mandatory BOOLEAN
);
CREATE UNIQUE INDEX OnCallFormFields_SectionIDSequence ON OnCallFormFields (SectionID, Sequence);

CREATE TABLE OnCallForms (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobID INTEGER NOT NULL,
    FormName VARCHAR(255) NOT NULL,
    Sequence INTEGER
);
CREATE UNIQUE INDEX OnCallForms_JobID ON OnCallForms (JobID, FormName);

CREATE TABLE OnCallFormSections (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    FormID INTEGER NOT NULL,
    SectionNo INTEGER NOT NULL,
    Caption TEXT
);
CREATE UNIQUE INDEX OnCallFormSections_FormIDSectionNo ON OnCallFormSections (FormID, SectionNo);

CREATE TABLE OOHJobSystems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    SystemNumber INTEGER,
    SystemDesc TEXT
);

CREATE TABLE PartsUsed (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    PartUniqueNumber INTEGER,
    ProductCode TEXT,
    QuantityUsed INTEGER,
    QuantityOrdered INTEGER,
    SerialNumber TEXT
);

CREATE TABLE ProductChecklist (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    ProductCode TEXT,
    ChecklistCode TEXT,
    Sequence INTEGER,
    TextRequired BOOLEAN,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_PRODUCTCHECKLIST_ProductCodeChecklistCode ON ProductChecklist (ProductCode, ChecklistCode);

CREATE TABLE ProductGroups (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    ProductGroupCode TEXT,
    Description TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_PRODUCTGROUPS_ProductGroupCode ON ProductGroups (ProductGroupCode);

CREATE TABLE Products (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    ProductCode TEXT,
    Description TEXT,
    ProductGroup TEXT,
    KeyItem TEXT,
    LastEditDateTime TIMESTAMP,
    MaintenancePrice FLOAT,
    VATRateCode INTEGER
);
CREATE UNIQUE INDEX IDX_PRODUCTS_ProductCode ON Products (ProductCode);

CREATE TABLE Sites (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    SiteID TEXT,
    SearchName TEXT,
    Name TEXT,
    Add1 TEXT,
    Add2 TEXT,
    Add3 TEXT,
    Add4 TEXT,
    Postcode TEXT,
    AdminContact TEXT,
    Telephone TEXT,
    MobileTelNumber TEXT,
    CreditWithdrawn BOOLEAN,
    AmountDue FLOAT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_SITES_SiteID ON Sites (SiteID);

CREATE TABLE SiteSystems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    SiteID TEXT,
    SystemNo INTEGER,
    SystemDescription TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_SITESYSTEMS_SiteIDSystemNo ON SiteSystems (SiteID, SystemNo);

CREATE TABLE StockLocation (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    LocationCode VARCHAR(255),
    Description TEXT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX idx_StockLocation_Code ON StockLocation (LocationCode);

CREATE TABLE SystemEquipment (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    EquipNumber INTEGER,
    ProdCode TEXT,
    Description TEXT,
    Quantity INTEGER,
    SerialNo TEXT,
    WarrantyDate TIMESTAMP,
    Location TEXT,
    Zone TEXT,
    MaintSeqNo INTEGER,
    WarrantyType VARCHAR(50),
    AssetNo VARCHAR(50),
    MaintSeqNoTwo FLOAT
);

CREATE TABLE SystemEquipProdChecklist (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    EquipNumber INTEGER,
    ProductCode TEXT,
    ItemNo INTEGER,
    Sequence INTEGER,
    ChecklistCode TEXT,
    Comments TEXT,
    Checked BOOLEAN,
    TextRequired BOOLEAN
);

CREATE TABLE SystemEquipProdItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    EquipNumber INTEGER,
    ProductCode TEXT,
    ItemNo INTEGER,
    SerialNo TEXT,
    WarrantyDate TIMESTAMP
);

CREATE TABLE SystemMaintReplacementParts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    JobNumber INTEGER,
    ItemNo INTEGER,
    ProductCode TEXT,
    Description TEXT,
    Quantity INTEGER,
    Memo TEXT,
    DueDate TIMESTAMP,
    Completed BOOLEAN,
    CompletionText TEXT
);

CREATE TABLE TimeSheet (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    ShiftStart TIMESTAMP,
    EngineerCode VARCHAR(255) NOT NULL,
    State VARCHAR(5) NOT NULL,
    OfficeComments TEXT,
    Signature BLOB,
    ActualTimeSpentInMinutes INTEGER,
    DurationInMinutes INTEGER,
    TotalExpense FLOAT
);
CREATE UNIQUE INDEX idx_TimeSheetShiftStart ON TimeSheet (ShiftStart, EngineerCode);

CREATE TABLE TimeSheetEntry (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    ShiftStarts TIMESTAMP,
    EngineerCode VARCHAR(255),
    Comments TEXT,
    StartTime TIMESTAMP,
    EndTime TIMESTAMP,
    Type VARCHAR(1),
    TimeSheetEntryType VARCHAR(255),
    CallNo INTEGER,
    CallActionNo INTEGER,
    AutoCreated BOOLEAN,
    ModifiedByOffice BOOLEAN,
    Expenses FLOAT,
    Allowance1 FLOAT,
    Allowance2 FLOAT,
    Commission FLOAT
);
CREATE INDEX idx_TimeSheetEntryShiftStarts ON TimeSheetEntry (ShiftStarts, EngineerCode);

CREATE TABLE TimeSheetEntryTypes (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    Code VARCHAR(255),
    Description TEXT,
    AvailableInDiary BOOLEAN,
    Colour INTEGER,
    LastEditDateTime TIMESTAMP
);

CREATE TABLE TransactionLog (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    IN_OUT TEXT,
    JSON TEXT,
    TransactionDate TEXT
);

CREATE TABLE vatrates (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    Code INTEGER,
    Rate FLOAT,
    LastEditDateTime TIMESTAMP
);
CREATE UNIQUE INDEX IDX_VATRATES_Code ON vatrates (Code ASC);

CREATE TABLE Workflow (
    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    JobId INTEGER NOT NULL,
    Template TEXT,
    WorkflowActionsId INTEGER,
    WorkflowName VARCHAR(255),
    WorkflowDescription TEXT,
    Actions TEXT
);
