/*
 * Displays the app's system configuration settings on one screen. onCreate binds every view and
 * then starts the configuration loader. When that cursor arrives, populateData fills each field
 * from the first row, or writes placeholders if there are no rows. It then starts two further
 * loaders that look up the VAT rates for the in-hours and out-of-hours VAT codes held in that row.
 * Because onLoadFinished routes each cursor by loader id, the rate lookups can only begin after
 * the configuration row has been read. Two click handlers open the terms screen and the location
 * test screen.
 */
package com.evtator.oncall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.VatratesContentProvider;
import com.evtator.oncall.location.LocationTest;
import com.evtator.oncall.tabs.errors_sig_terms.ViewBusinessTerms;

/**
 * One instance serves as the callback for all three loaders, so every callback method has to
 * branch on the loader id.
 */
public class SystemConfigurationScreen extends MBSThemedActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private EditText _edtEnableSecurity;
    private EditText _edtForceProdSerial;
    private EditText _edtForceCustSig;
    private EditText _edtAllowCallForwarding;
    private EditText _edtAllowCallChargeable;
    private EditText _edtAllowFutureCompletion;
    private EditText _edtForceEngineerRatings;
    private EditText _edtForceTAndCs;
    private EditText _edtTAnsCs;
    private EditText _edtEnableProductChecklist;
    private EditText _edtEnableChecklistNAButton;
    private EditText _edtEnableLabourSubAnalysis;
    private EditText _edtForceEngineerSig;
    private EditText _edtEnableSystemEquipment;
    private EditText _edtDBVersion;
    private EditText _edtMaxAttachmentSize;
    private EditText _edtAutoProcessTime;
    private EditText _edtCompanyName;
    private EditText _edtInHoursChargeValue;
    private EditText _edtInHoursVATRate;
    private EditText _edtOOHChargeValue;
    private EditText _edtOOHVATRate;
    private EditText _edtLocationTrackingEnabled;
    private EditText _edtIgnoreEmptyFormsOnJobCompletion;
    private EditText _edtTimeSheetSignatureRequired;
    /**
     * Unlike every other field this one is a TextView, so the cast in onCreate must match the
     * widget type in the layout.
     */
    private TextView _edtAPI;
    private EditText _edtRestrictProductsToMyLocation;

    private EditText _edtTimesheetAlloweditingOfAutocreatedentries;
    private EditText _edtTimesheetTraveltimeTypeCode;
    private EditText _edtTimesheetAutoCreateTypeCode;
    private EditText _edtTimesheetAutocreateOnaccept;
    private EditText _edtTimesheetAutocreateOnroute;
    private EditText _edtTimesheetAutocreateOnriskassessment;
    private EditText _edtTimesheetAutocreateOnsite;
    private EditText _edtTimesheetAutocreateOncomplete;
    private EditText _edtTimesheetAutocreateBookonoff;
    private EditText _edtTimesheetMinDiaryApptMinutes;

    private EditText _edtOnCallTimePrecision;
    private EditText _edtOnlyAllowOneNewActiveTimeSheet;

    /**
     * These loader ids are matched in onCreateLoader, onLoadFinished and populateVATRate, so each
     * one must stay distinct.
     */
    private final int LOADER_CONFIG = 0;
    private final int LOADER_INHOURSVATRATE = 1;
    private final int LOADER_OOHVATRATE = 2;

    /**
     * Key for the VAT code in the loader arguments. populateData writes it and onCreateLoader
     * reads it back to build the rate URI.
     */
    private final String BUNDLE_VATCODE = "BUNDLE_VATCODE";

    /**
     * Projection for the configuration query. populateData reads columns only by name, so any
     * column it reads must also be listed here or it will be missing from the cursor.
     * OnCallTimePrecision is not listed because it comes from ConfigurationStore instead.
     */
    private final String[] _strColumns = new String[]{"Enable_SecurityFields",
            "Force_ProductSerialNo",
            "Force_CustSig",
            "Allow_CallForwarding",
            "Allow_SettingCallChargeable",
            "Allow_FutureCompletion",
            "Force_EngineerRatings",
            "Force_TAndC",
            "Terms_and_Conditions",
            "Enable_ProductChecklist",
            "Enable_ChecklistNAButton",
            "Enable_LabourSubAnalysis",
            "Enable_SystemEquipmentTab",
            "Force_EngineerSig",
            "MaxAttachmentSize_kb",
            "AutoProcessTime",
            "CompanyName",
            "InHoursCallOutCharge",
            "InHoursCallOutVATCode",
            "OOHCallOutCharge",
            "OOHCallOutVATCode",
            "API",
            "LocationEnabled",
            "IgnoreEmptyFormsOnJobCompletion",

            "TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES",
            "TIMESHEET_TRAVELTIME_TYPECODE",
            "TIMESHEET_AUTOCREATEDENTRY_TYPECODE",
            "TIMESHEET_AUTOCREATE_ONACCEPT",
            "TIMESHEET_AUTOCREATE_ONROUTE",
            "TIMESHEET_AUTOCREATE_ONRISKASSESSMENT",
            "TIMESHEET_AUTOCREATE_ONSITE",
            "TIMESHEET_AUTOCREATE_ONCOMPLETE",
            "TIMESHEET_AUTOCREATE_BOOKONOFF",
            "TIMESHEET_MIN_DIARY_APPT_MINUTES",
            "TIMESHEET_TIMESHEETSIGNATUREREQUIRED",
            "RestrictProductsToMyLocation",
            "OnlyAllowOneNewActiveTimeSheet"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setup must run before setContentView and the view lookups below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_config);
        // Called right after the layout is inflated, so the root view id it receives is already
        // resolvable.
        setRootView(R.id.SystemConfigRootView);

        _edtDBVersion = (EditText) findViewById(R.id.edtDBVersion);
        _edtEnableSecurity = (EditText) findViewById(R.id.edtEnableSecurity);
        _edtForceProdSerial = (EditText) findViewById(R.id.edtForceProdSerialNo);
        _edtForceCustSig = (EditText) findViewById(R.id.edtForceCustSig);
        _edtAllowCallForwarding = (EditText) findViewById(R.id.edtAllowCallForwarding);
        _edtAllowCallChargeable = (EditText) findViewById(R.id.edtAllowCallChargeable);
        _edtAllowFutureCompletion = (EditText) findViewById(R.id.edtAllowFutureCompletion);
        _edtForceEngineerRatings = (EditText) findViewById(R.id.edtForceEngRatings);
        _edtForceTAndCs = (EditText) findViewById(R.id.edtForceTandCs);
        _edtTAnsCs = (EditText) findViewById(R.id.edtTermsAndConditions);
        _edtEnableProductChecklist = (EditText) findViewById(R.id.edtEnableProdChecklist);
        _edtEnableChecklistNAButton = (EditText) findViewById(R.id.edtEnableChecklistNAButton);
        _edtEnableLabourSubAnalysis = (EditText) findViewById(R.id.edtEnableLabourSubAnalysis);
        _edtEnableSystemEquipment = (EditText) findViewById(R.id.edtEnableSysEquipmentTab);
        _edtForceEngineerSig = (EditText) findViewById(R.id.edtForceEngineerSig);
        _edtMaxAttachmentSize = (EditText) findViewById(R.id.edtMaxAttachmentSize);
        _edtAutoProcessTime = (EditText) findViewById(R.id.edtAutoProcessTime);
        _edtCompanyName = (EditText) findViewById(R.id.edtCompanyName);
        _edtAPI = (TextView) findViewById(R.id.edtAPI);

        _edtInHoursChargeValue = (EditText) findViewById(R.id.edtInHoursCharge);
        _edtInHoursVATRate = (EditText) findViewById(R.id.edtInHoursVATRate);
        _edtOOHChargeValue = (EditText) findViewById(R.id.edtOOHCharge);
        _edtOOHVATRate = (EditText) findViewById(R.id.edtOOHVATRate);

        _edtLocationTrackingEnabled = (EditText) findViewById(R.id.edtLocationTrackingEnabled);

        _edtIgnoreEmptyFormsOnJobCompletion = (EditText) findViewById(R.id.edtIgnoreEmptyFormsOnJobCompletion);

        _edtTimesheetAlloweditingOfAutocreatedentries = (EditText) findViewById(R.id.edtTimesheetAlloweditingOfAutocreatedentries);
        _edtTimesheetTraveltimeTypeCode = (EditText) findViewById(R.id.edtTimesheetTraveltimeTypeCode);
        _edtTimesheetAutoCreateTypeCode = (EditText) findViewById(R.id.edtTimesheetAutoCreateTypeCode);
        _edtTimesheetAutocreateOnaccept = (EditText) findViewById(R.id.edtTimesheetAutocreateOnaccept);
        _edtTimesheetAutocreateOnroute = (EditText) findViewById(R.id.edtTimesheetAutocreateOnroute);
        _edtTimesheetAutocreateOnriskassessment = (EditText) findViewById(R.id.edtTimesheetAutocreateOnriskassessment);
        _edtTimesheetAutocreateOnsite = (EditText) findViewById(R.id.edtTimesheetAutocreateOnsite);
        _edtTimesheetAutocreateOncomplete = (EditText) findViewById(R.id.edtTimesheetAutocreateOncomplete);
        _edtTimesheetAutocreateBookonoff = (EditText) findViewById(R.id.edtTimesheetAutocreateBookonoff);
        _edtTimesheetMinDiaryApptMinutes = (EditText) findViewById(R.id.edtTimesheetMinDiaryApptMinutes);
        _edtTimeSheetSignatureRequired = (EditText) findViewById(R.id.edtTimeSheetSignatureRequired);
        _edtRestrictProductsToMyLocation = (EditText) findViewById(R.id.edtRestrictProductsToMyLocation);

        _edtOnCallTimePrecision = (EditText) findViewById(R.id.edtOnCallTimePrecision);
        _edtOnlyAllowOneNewActiveTimeSheet = (EditText) findViewById(R.id.edtOnlyAllowOneNewActiveTimeSheet);
        // The loader starts only after every field has been bound, because its callback writes
        // into those fields. No arguments are passed since onCreateLoader does not read them for
        // this id.
        getSupportLoaderManager().initLoader(LOADER_CONFIG, null, this);
    }

    /**
     * The lint suppression covers the literal strings written into the fields here, such as
     * placeholders, units and Yes/No.
     */
    @SuppressLint("SetTextI18n")
    private void populateData(Cursor cursor) {
        // With no rows, every field that has a placeholder gets one. onLoaderReset also calls this
        // method, passing null.
        if (!MBSCursorHelper.hasRecords(cursor)) {
            // API and time precision fall back to "1" rather than a placeholder. This matches the
            // empty-API fallback in the other branch.
            _edtAPI.setText("1");
            // The Java literal "N\\A" displays as N\A, because the double backslash is a single
            // escaped backslash.
            _edtDBVersion.setText("N\\A");
            _edtCompanyName.setText("N\\A");
            _edtEnableSecurity.setText("N\\A");
            _edtForceProdSerial.setText("N\\A");
            _edtForceCustSig.setText("N\\A");
            _edtAllowCallForwarding.setText("N\\A");
            _edtAllowCallChargeable.setText("N\\A");
            _edtAllowFutureCompletion.setText("N\\A");
            _edtForceEngineerRatings.setText("N\\A");
            _edtForceTAndCs.setText("N\\A");
            _edtTAnsCs.setText("N\\A");
            _edtEnableProductChecklist.setText("N\\A");
            _edtEnableChecklistNAButton.setText("N\\A");
            _edtEnableLabourSubAnalysis.setText("N\\A");
            _edtEnableSystemEquipment.setText("N\\A");
            _edtForceEngineerSig.setText("N\\A");
            _edtMaxAttachmentSize.setText("N\\A");
            _edtAutoProcessTime.setText("N\\A");

            _edtInHoursChargeValue.setText("N\\A");
            _edtInHoursVATRate.setText("N\\A");
            _edtOOHChargeValue.setText("N\\A");
            _edtOOHVATRate.setText("N\\A");

            _edtLocationTrackingEnabled.setText("N\\A");

            _edtIgnoreEmptyFormsOnJobCompletion.setText("N\\A");
            _edtTimeSheetSignatureRequired.setText("N\\A");

            _edtOnCallTimePrecision.setText("1");

            _edtOnlyAllowOneNewActiveTimeSheet.setText("N\\A");


        } else {
            // The schema version comes from the open helper's database, not from the cursor. That
            // is why it is blank in the projection and only set in this branch.
            SQLiteDatabase db = DBOpenHelper.getInstance(this).getReadableDatabase();

            _edtDBVersion.setText(Integer.toString(db.getVersion()));

            // Only the first row is used, even though the query has no selection and could return
            // more.
            cursor.moveToFirst();

            String strAPI = MBSCursorHelper.getString(cursor, "API");

            // An empty API value is shown as "1". For example, if the column holds "", the field
            // reads 1.
            if ("".equals(strAPI))
                strAPI = "1";

            _edtAPI.setText(strAPI);
            _edtCompanyName.setText(MBSCursorHelper.getString(cursor, "CompanyName"));
            _edtEnableSecurity.setText(MBSCursorHelper.getBooleanString(cursor, "Enable_SecurityFields"));
            _edtForceProdSerial.setText(MBSCursorHelper.getBooleanString(cursor, "Force_ProductSerialNo"));
            _edtForceCustSig.setText(MBSCursorHelper.getBooleanString(cursor, "Force_CustSig"));
            _edtAllowCallForwarding.setText(MBSCursorHelper.getBooleanString(cursor, "Allow_CallForwarding"));
            _edtAllowCallChargeable.setText(MBSCursorHelper.getBooleanString(cursor, "Allow_SettingCallChargeable"));
            _edtAllowFutureCompletion.setText(MBSCursorHelper.getBooleanString(cursor, "Allow_FutureCompletion"));
            _edtForceEngineerRatings.setText(MBSCursorHelper.getBooleanString(cursor, "Force_EngineerRatings"));
            _edtForceTAndCs.setText(MBSCursorHelper.getBooleanString(cursor, "Force_TAndC"));
            _edtTAnsCs.setText(MBSCursorHelper.getString(cursor, "Terms_and_Conditions"));
            _edtEnableProductChecklist.setText(MBSCursorHelper.getBooleanString(cursor, "Enable_ProductChecklist"));
            _edtEnableChecklistNAButton.setText(MBSCursorHelper.getBooleanString(cursor, "Enable_ChecklistNAButton"));
            _edtEnableLabourSubAnalysis.setText(MBSCursorHelper.getBooleanString(cursor, "Enable_LabourSubAnalysis"));
            _edtEnableSystemEquipment.setText(MBSCursorHelper.getBooleanString(cursor, "Enable_SystemEquipmentTab"));
            _edtForceEngineerSig.setText(MBSCursorHelper.getBooleanString(cursor, "Force_EngineerSig"));
            // Units are added to the raw text. For example, 500 in MaxAttachmentSize_kb displays
            // as "500 kb", and 30 in AutoProcessTime displays as "30 seconds".
            _edtMaxAttachmentSize.setText(MBSCursorHelper.getString(cursor, "MaxAttachmentSize_kb") + " kb");
            _edtAutoProcessTime.setText(MBSCursorHelper.getString(cursor, "AutoProcessTime") + " seconds");

            // Charges are formatted for display by the helper. The matching VAT rate fields are
            // filled later by their own loaders.
            _edtInHoursChargeValue.setText(MBSCursorHelper.getCurrencyForDisplay(cursor, "InHoursCallOutCharge"));
            _edtOOHChargeValue.setText(MBSCursorHelper.getCurrencyForDisplay(cursor, "OOHCallOutCharge"));

            _edtLocationTrackingEnabled.setText(MBSCursorHelper.getBooleanString(cursor, "LocationEnabled"));

            _edtTimesheetAlloweditingOfAutocreatedentries.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES"));
            _edtTimesheetTraveltimeTypeCode.setText(MBSCursorHelper.getString(cursor, "TIMESHEET_TRAVELTIME_TYPECODE"));
            _edtTimesheetAutoCreateTypeCode.setText(MBSCursorHelper.getString(cursor, "TIMESHEET_AUTOCREATEDENTRY_TYPECODE"));
            _edtTimesheetAutocreateOnaccept.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_AUTOCREATE_ONACCEPT"));
            _edtTimesheetAutocreateOnroute.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_AUTOCREATE_ONROUTE"));
            _edtTimesheetAutocreateOnriskassessment.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_AUTOCREATE_ONRISKASSESSMENT"));
            _edtTimesheetAutocreateOnsite.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_AUTOCREATE_ONSITE"));
            _edtTimesheetAutocreateOncomplete.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_AUTOCREATE_ONCOMPLETE"));
            _edtTimesheetAutocreateBookonoff.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_AUTOCREATE_BOOKONOFF"));
            // The number is read as an int and turned back into text, so the field shows plain
            // digits.
            _edtTimesheetMinDiaryApptMinutes.setText(Integer.toString(MBSCursorHelper.getInt(cursor, "TIMESHEET_MIN_DIARY_APPT_MINUTES")));
            _edtTimeSheetSignatureRequired.setText(MBSCursorHelper.getBooleanString(cursor, "TIMESHEET_TIMESHEETSIGNATUREREQUIRED"));
            _edtRestrictProductsToMyLocation.setText(MBSCursorHelper.getBooleanString(cursor, "RestrictProductsToMyLocation"));
            _edtOnlyAllowOneNewActiveTimeSheet.setText(MBSCursorHelper.getBooleanString(cursor, "OnlyAllowOneNewActiveTimeSheet"));

            // This flag is read with getBoolean and shown with a literal Yes/No, unlike the
            // neighbouring flags, which use getBooleanString.
            if (MBSCursorHelper.getBoolean(cursor, "IgnoreEmptyFormsOnJobCompletion")) {
                _edtIgnoreEmptyFormsOnJobCompletion.setText("Yes");
            } else {
                _edtIgnoreEmptyFormsOnJobCompletion.setText("No");
            }

            // Time precision comes from the stored configuration object rather than the loaded
            // cursor.
            ConfigurationStore configurationStore = new ConfigurationStore(this);
            ConfigurationStore.Configuration conf = configurationStore.getConfiguration();
            _edtOnCallTimePrecision.setText(Integer.toString(conf.OnCallTimePrecision));

            // Each VAT code is taken from the configuration row and handed to its own loader. For
            // example, code 2 leads to a query on CODE_FIELD_CONTENT_URI with "2" appended as a
            // path segment.
            Bundle inHoursBundle = new Bundle();
            inHoursBundle.putInt(BUNDLE_VATCODE, MBSCursorHelper.getInt(cursor, "InHoursCallOutVATCode"));
            // initLoader reuses a loader that already exists for this id and does not call
            // onCreateLoader again. On a repeat pass, that loader keeps the arguments it was first
            // created with.
            getSupportLoaderManager().initLoader(LOADER_INHOURSVATRATE, inHoursBundle, this);

            Bundle oohBundle = new Bundle();
            oohBundle.putInt(BUNDLE_VATCODE, MBSCursorHelper.getInt(cursor, "OOHCallOutVATCode"));
            getSupportLoaderManager().initLoader(LOADER_OOHVATRATE, oohBundle, this);

        }
    }


    /**
     * Opens the business terms screen with the ShowCheck extra set to false.
     */
    public void btnViewTerms_OnClick(View view) {
        Intent intent = new Intent(this, ViewBusinessTerms.class);
        intent.putExtra("ShowCheck", false);
        this.startActivity(intent);
    }

    /**
     * Opens the location test screen. No extras are passed.
     */
    public void btnLocationTest_OnClick(View view) {
        this.startActivity(new Intent(this, LocationTest.class));
    }

    /**
     * Builds the query for each loader id. Only the two rate ids read args, which populateData
     * always supplies.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;

        switch (id) {
            case LOADER_CONFIG:
                // Requests the configuration URI with the fixed projection and no selection, sort
                // order or arguments.
                cursorLoader = new CursorLoader(this, DataModule.Configuration.Uri,
                        _strColumns, null, null, null);
                break;
            case LOADER_INHOURSVATRATE:
            case LOADER_OOHVATRATE:
                // The rate URI is the code base URI plus the VAT code as one path segment, and
                // only the Rate column is requested.
                Uri.Builder builder = VatratesContentProvider.CODE_FIELD_CONTENT_URI.buildUpon();
                // args must be non-null here. If the bundle has no code, getInt returns 0, so the
                // path ends in "0".
                builder.appendPath(Integer.toString(args.getInt(BUNDLE_VATCODE)));
                Uri uri = builder.build();

                String[] columns = new String[]{"Rate"};

                cursorLoader = new CursorLoader(this, uri, columns, null, null, null);

                break;
            default:
                break;
        }

        // Any id other than the three loader ids yields null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader's id decides whether the cursor holds the configuration row or a single VAT
        // rate.
        switch (loader.getId()) {
            case LOADER_CONFIG:
                populateData(data);
                break;
            case LOADER_INHOURSVATRATE:
            case LOADER_OOHVATRATE:
                // The id is passed on so populateVATRate can pick which of the two rate fields to
                // fill.
                populateVATRate(loader.getId(), data);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first row's Rate with a percent sign. For example, 20.0 becomes "20.0%" because
     * Double.toString keeps the decimal. If the helper reports the cursor as not open, the field
     * is set to an empty string.
     */
    private void populateVATRate(int loaderID, Cursor data) {
        String strDescription = "";
        if (MBSCursorHelper.cursorOpen(data)) {
            // Only the first row is read. The URI is built from a single code, so no other row is
            // expected.
            data.moveToFirst();
            strDescription = Double.toString(MBSCursorHelper.getDouble(data, "Rate")) + "%";
        }

        // The loader id selects the target field. Any id other than the two rate ids leaves both
        // fields unchanged.
        switch (loaderID) {
            case LOADER_INHOURSVATRATE:
                _edtInHoursVATRate.setText(strDescription);
                break;
            case LOADER_OOHVATRATE:
                _edtOOHVATRate.setText(strDescription);

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset of any of the three loaders sends null into populateData, which rewrites the
        // fields with the placeholder set.
        populateData(null);
    }


}
