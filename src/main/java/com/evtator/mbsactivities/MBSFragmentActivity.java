/*
 * Base activity that ties a record form to cursor loaders, automatic saving and a shared options
 * menu. onCreate reads the row id, security flag and tab type from the intent extras and may build
 * a JobDBItem. onStart and onResume re-check checkFormEnabled and call enableForm only on a
 * change. onPause saves if the form is enabled, no loader is pending and a save is needed; if that
 * fails, the parent tab activity is asked to stay put. Loader queries travel as a Bundle from
 * initLoader/restartLoader to onCreateLoader, and results reach the subclass through fillData.
 */
package com.evtator.mbsactivities;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsobjects.IMBSTab;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.TimeSheetStore;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.timesheet.TimeSheetEntryEdit;
import com.evtator.oncall.timesheet.TimeSheetEntrySelection;

import java.util.ArrayList;

abstract public class MBSFragmentActivity extends MBSThemedActivity implements LoaderManager.LoaderCallbacks<Cursor>,IMBSTab
{
    private final String tag = "MBSFragmentActivity";
    protected boolean _bEnableSecurity;
    /**
     * onStart and onResume compare against this value, so enableForm runs only when the check
     * result differs from it.
     */
    protected boolean _bFormEnabled = true; //by default just assume it is OK

    /**
     * When true and a row id was passed, onCreate builds _jobDB from that id; subclasses must
     * change it before calling super.onCreate.
     */
    protected boolean _bIsJob = true;
    /**
     * Stays null unless a job was loaded, either here in onCreate or by a subclass.
     */
    public JobDBItem _jobDB;

    /**
     * Holds the ROWID extra, ROWID_NOT_PASSED if extras exist without that key, and the field
     * default 0 if there are no extras at all.
     */
    protected long _lRowID;
    protected Bundle _extras;

    /**
     * getLong returns this when the ROWID extra is missing; it is a different marker from
     * MBSListDetailActivity.NO_RECORD_SELECTED.
     */
    protected static final long ROWID_NOT_PASSED = -1000;

    /**
     * Called with the cursor when a load finishes and with null when the loader is reset.
     */
    protected abstract void fillData(int iLoaderID, Cursor data);
    protected abstract void enableForm(boolean bEnable);
    public abstract boolean checkFormEnabled();
    protected abstract boolean saveRequired();
    protected abstract boolean saveRecord();

    //Loader stuff
    protected ArrayList<Integer> _lstLoaders = new ArrayList<Integer>();
    /**
     * _lstLoaders keeps every loader id ever created, so Undo can reload them all. This list keeps
     * the ids whose results have not yet arrived. An id becomes pending only when onCreateLoader
     * runs, so Undo's forceLoad does not mark it pending again.
     */
    protected ArrayList<Integer> _lstPendingLoaders = new ArrayList<Integer>();

    //guards against handling the same options item recursively through the super class
    protected boolean _bOptionsItemSelected = false;

    /**
     * displayMenu turns this off and setMenu turns it back on; when it is false,
     * onCreateOptionsMenu defers to the superclass.
     */
    private boolean _bDisplayMenu = true; //default is true, so the menu is shown unless disabled

    //whether a fragment is registered to display the menu as well
    private boolean _bFragmentMenu = false;
    /**
     * setMenu replaces this resource id.
     */
    private int _iMenuToDisplay = R.menu.save_undo;  //DEFAULT is "Save",  "Undo"

    /**
     * onCreateOptionsMenu fills this from the configuration, and the custom button handler reads
     * it.
     */
    private String _CustomButtonURL = "";

    /**
     * The tab host sets this through setTabNo, and onPause passes it to preventSwitch after a
     * failed save.
     */
    private int _iTabNo = -1; //set this to -1 to indicate not initialised

    private MBSTabActivity.ITabType _tabType;

    /**
     * Keys of the intent extras; LoaderFields are the keys of the loader argument bundle that
     * initLoader/restartLoader write and onCreateLoader reads.
     */
    public static class ExtraFields
        {
        public static final String ROWID = "_id";
        public static final String ENABLE_SECURITY = "Enable_SecurityFields";
        public static final String ALLOW_CALLCHARGE = "Allow_SettingCallChargeable";
        public static final String TAB_TYPE = "TabType";

        public static class LoaderFields
            {
            public static final String URI = "URI";
            public static final String COLUMNS = "COLUMNS";
            public static final String FILTER = "FILTER";
            public static final String ARGS = "ARGS";
            public static final String ORDER = "ORDER";
            }
        }


    /**
     * Captures the first row of a cursor as column name/value pairs so two reads can be compared
     * with equals. An empty cursor gives an empty set of values.
     */
    public class MBSRecord
    {
        ContentValues _vals = new ContentValues();

        public MBSRecord(Cursor cursor)
        {
            if (MBSCursorHelper.hasRecords(cursor))
            {
                // Only the first row is captured, whatever position the cursor was at.
                cursor.moveToFirst();

                String strVal;

                for (int iColumn = 0; iColumn < cursor.getColumnCount(); iColumn++)
                    try
                    {
                        strVal = cursor.getString(iColumn);

                        if (strVal == null)
                        {
                            // A null is stored as an empty string, so a null column and an empty
                            // string compare equal.
                            strVal = "";
                        }

                        _vals.put(cursor.getColumnName(iColumn), strVal);
                    }
                    catch (SQLiteException e)
                    {
                        // getString throws SQLiteException for a column it cannot convert to text,
                        // such as a BLOB, so that value is kept as bytes.
                        _vals.put(cursor.getColumnName(iColumn), cursor.getBlob(iColumn));
                    }

            }

        }

        public ContentValues getValues()
        {
            return _vals;
        }

        @Override
        public boolean equals(Object other)
        {
            if (other instanceof MBSRecord)
            {
                // Equal when every column name and value in both ContentValues match.
                return _vals.equals(((MBSRecord)other).getValues());
            }

            return false;
        }
    }

    public MBSFragmentActivity()
    {
    }

    /**
     * The row id is stored under ROWID, which onCreate reads back into _lRowID.
     */
    public static Intent createIntent( Context packageContext, Class<?> activity, long lRowID )
    {
       Intent intent = new Intent( packageContext, activity );

        intent.putExtra(MBSFragmentActivity.ExtraFields.ROWID, lRowID);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept for subclasses, which read further keys from it, such as JobRowID in
        // MBSDetailActivity.
        _extras = getIntent().getExtras();

        if (_extras != null)
        {
            _lRowID = _extras.getLong(ExtraFields.ROWID, ROWID_NOT_PASSED);

            _bEnableSecurity = _extras.getBoolean(ExtraFields.ENABLE_SECURITY, true); //by default just enable security

            // The job is built only if the subclass left _bIsJob true and a ROWID extra was
            // present.
            if ((_bIsJob) && (_lRowID != ROWID_NOT_PASSED))
            {
                _jobDB = new JobDBItem(this, _lRowID);
            }

            setTabType(_extras);
        }
    }

    @Override
    protected void onStart()
    {
        // Re-evaluated on every start because the job state may have changed while the activity
        // was stopped. For example, the default _bFormEnabled is true, so a true result here makes
        // no enableForm call and a false result disables the form.
        boolean bFormEnabled = checkFormEnabled();

        if (bFormEnabled != _bFormEnabled)
        {
            _bFormEnabled = bFormEnabled;
            enableForm(bFormEnabled);
        }

        super.onStart();
    }

    @Override
    protected void onResume()
    {
        // Repeated here because a return from pause calls onResume without onStart.
        boolean bFormEnabled = checkFormEnabled();

        if (bFormEnabled != _bFormEnabled)
        {
            _bFormEnabled = bFormEnabled;
            enableForm(bFormEnabled);
        }

        super.onResume();

    }

    @Override
    protected void onPause()
    {
        boolean bHasPendingLoaders = isPendingLoaders();
        boolean bSaveRequired = saveRequired();

        // Saving while a loader is pending could write fields that have not been filled from the
        // database yet.
        if (_bFormEnabled && !bHasPendingLoaders && bSaveRequired) //no point saving if form is disabled to begin with or there are outstanding loaders
        {
            boolean bSuccessful = saveRecord();

            // getParent is null outside a tab host, and instanceof then fails, so the tab host is
            // contacted only when one exists.
            if ((!bSuccessful) && (this.getParent() instanceof MBSTabActivity))
            {
                ((MBSTabActivity) this.getParent()).preventSwitch(_iTabNo);
            }
        }

        super.onPause();

    }

    private boolean isPendingLoaders()
    {
        return _lstPendingLoaders.size()>0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean bMenuFound = false;
        if (_bDisplayMenu)
            {
            MenuInflater inflater = getMenuInflater();

            inflater.inflate(_iMenuToDisplay, menu);

            // The custom button is handled only if the chosen menu resource contains
            // mniCustomButton.
            MenuItem customButton = menu.findItem(R.id.mniCustomButton);

            if (customButton != null) //only if it is part of the menu passed do we want to do something with it
            {
                ConfigurationStore configurationStore = new ConfigurationStore(this);
                ConfigurationStore.Configuration config = configurationStore.getConfiguration();

                // An empty configured URL hides the button; otherwise its caption is set and the
                // URL is cached for onOptionsItemSelected.
                if (config.CUSTOM_BUTTON_URL.compareTo("") == 0)
                    {
                    customButton.setVisible(false);
                    }
                else
                    {
                    customButton.setTitle(config.CUSTOM_BUTTON_CAPTION);
                    _CustomButtonURL = config.CUSTOM_BUTTON_URL;
                    }
            }

            bMenuFound = true;


            }
        // The superclass is asked only when this class's menu display is turned off.
        if (!bMenuFound)
            bMenuFound = super.onCreateOptionsMenu(menu);

        return bMenuFound;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bHandled = false;

        switch (item.getItemId())
        {
            case R.id.mniUndo:
                //reload every loader so the fields reflect the stored values again;
                //onLoadFinished below fills them up again
                for (int iLoader = 0; iLoader < _lstLoaders.size(); iLoader++)
                {
                    // A loader that has not been created yet returns null and is skipped;
                    // forceLoad sends fresh data through onLoadFinished to fillData.
                    Loader loader = getSupportLoaderManager().getLoader(_lstLoaders.get(iLoader));
                    if (loader != null)
                    {
                        loader.forceLoad();
                    }
                }

                bHandled = true;

                break;

            case R.id.mniSave:

                // The result is ignored here, and unlike onPause this path does not check whether
                // the form is enabled or a loader is pending.
                saveRecord();

                bHandled = true;
                break;

            case R.id.mniCustomButton:

                try
                    {
                    String strURL = _CustomButtonURL;

                    // The placeholder is replaced only when it ends the URL. For example,
                    // "page[CALL_NO_ACTION_NO]" with call 12 and action 3 becomes "page?ref=12-3",
                    // and it becomes "page?x=1&ref=12-3" when the URL already holds a query.
                    if (strURL.endsWith("[CALL_NO_ACTION_NO]"))
                        {
                        String separator = "&";

                        if (!strURL.contains("?"))
                            {
                            separator = "?";
                            }


                        String strNewVal = separator + String.format("ref=%d-%d", _jobDB.getCallNo(), _jobDB.getCallActionNo());

                        strURL = strURL.replace("[CALL_NO_ACTION_NO]", strNewVal);
                        }

                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // ACTION_VIEW for this URI; the catch turns that into a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strURL)));
                    }
                catch (ActivityNotFoundException e)
                    {
                    Toast toast = Toast.makeText(this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG);
                    toast.show();
                    }

                // The item counts as handled even if nothing could open it, so it is not passed on
                // to the superclass.
                bHandled = true;
                break;

            case R.id.mniAddTimeSheetEntry:
                {
                // An empty engineer code in the preferences makes this item do nothing, though it
                // still counts as handled.
                String strEngineerCode = getEngineer(this,getResources());
                if (strEngineerCode.length()>0)
                    {
                    // The timesheet is looked up for this engineer against the current rounded
                    // time, and null means none was found.
                    TimeSheetStore.TimeSheet timeSheet = new TimeSheetStore(this).GetLastNewTimeSheetBefore(MBSDateTime.getNowRounded(), strEngineerCode);

                    if (timeSheet==null)
                        {
                        Toast toast = Toast.makeText(this, "No TimeSheet Available", Toast.LENGTH_LONG);
                        toast.show();
                        }
                    else
                        {
                        // Only states "N" and "R" allow a new entry; any other state shows a toast
                        // instead.
                        if ((timeSheet.State.compareTo("N")==0) || (timeSheet.State.compareTo("R")==0))
                            {
                            String strCallNo = Long.toString(_jobDB.getCallNo());
                            String strCallActionNo = Long.toString(_jobDB.getCallActionNo());

                            Intent mntentry = new Intent(this, TimeSheetEntryEdit.class);
                            mntentry.putExtra("shift", timeSheet.ShiftStart.toDBStorageVal());
                            mntentry.putExtra("engineer", strEngineerCode);
                            mntentry.putExtra("entryid", "0");
                            mntentry.putExtra("state", timeSheet.State);
                            // The current job's call and action numbers go as strings to prefill
                            // the new entry.
                            mntentry.putExtra("defaultCallNo", strCallNo);
                            mntentry.putExtra("defaultCallActionNo",strCallActionNo);

                            startActivity(mntentry);
                            }
                        else
                            {
                            Toast toast = Toast.makeText(this, "No Working TimeSheet Available", Toast.LENGTH_LONG);
                            toast.show();
                            }
                        }
                    }
                bHandled = true;
                }
                break;

            case R.id.mniTimeSheet:
                {
                String strEngineerCode = getEngineer(this,getResources());

                if (strEngineerCode.length()>0)
                    {
                    // The same lookup and state check as the add-entry item, but this opens the
                    // selection screen and also passes the office comments.
                    TimeSheetStore.TimeSheet timeSheet = new TimeSheetStore(this).GetLastNewTimeSheetBefore(MBSDateTime.getNowRounded(), strEngineerCode);

                    if (timeSheet==null)
                        {
                        Toast toast = Toast.makeText(this, "No TimeSheet Available", Toast.LENGTH_LONG);
                        toast.show();
                        }
                    else
                        {
                        if ((timeSheet.State.compareTo("N")==0) || (timeSheet.State.compareTo("R")==0))
                            {
                            String strCallNo = Long.toString(_jobDB.getCallNo());
                            String strCallActionNo = Long.toString(_jobDB.getCallActionNo());


                            Intent mntentry = new Intent(this, TimeSheetEntrySelection.class);
                            mntentry.putExtra("shift", timeSheet.ShiftStart.toDBStorageVal());
                            mntentry.putExtra("engineer", strEngineerCode);
                            mntentry.putExtra("entryid", "0");
                            mntentry.putExtra("state", timeSheet.State);
                            mntentry.putExtra("defaultCallNo", strCallNo);
                            mntentry.putExtra("defaultCallActionNo",strCallActionNo);
                            mntentry.putExtra("officecomments",timeSheet.OfficeComments);

                            startActivity(mntentry);
                            }
                        else
                            {
                            Toast toast = Toast.makeText(this, "No Working TimeSheet Available", Toast.LENGTH_LONG);
                            toast.show();
                            }
                        }
                    }
                bHandled = true;
                }
                break;
        }

        if (!bHandled)
            {
            // Unhandled items go to the superclass once; if its handling calls back into this
            // method, that inner call does not go up again and returns false.
            if (!_bOptionsItemSelected)
                {
                _bOptionsItemSelected = true;
                bHandled = super.onOptionsItemSelected(item);
                _bOptionsItemSelected = false;
                }
            }

        return bHandled;
    }

    private static String getEngineer(Context context,Resources resources)
    {
    // Returns an empty string when the engineer code preference has not been set.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getString(resources.getString(R.string.Options_EngineerCode), "");
    }

    protected void displayMenu(boolean bDisplayMenu)
        {
        _bDisplayMenu = bDisplayMenu;
        }

    public boolean hasOptionsMenu()
        {
        return _bDisplayMenu;
        }

    public boolean hasFragmentMenu()
    {
        return _bFragmentMenu;
    }

    public void registerForFragmentMenu(boolean bRegister)
        {
        // Only stores the flag, which hasFragmentMenu reports.
        _bFragmentMenu = bRegister;
        }

    protected void setMenu(int iMenuID)
        {
        _iMenuToDisplay = iMenuID;
        // Choosing a menu also turns its display on, undoing any earlier displayMenu(false).
        displayMenu(true); //obviously if a menu is being set, it should be enabled
        }

    public void setTabNo(int iTabNo)
        {
        _iTabNo = iTabNo;
        }

    public int getTabNo()
        {
        return _iTabNo;
        }

    protected void initLoader(int iLoaderID, Uri uri, String[] lstCols, String strFilter, String[] lstArgs, String strOrder)
    {
        Bundle bundle = new Bundle();

        bundle.putString(ExtraFields.LoaderFields.URI, uri.toString());
        bundle.putStringArray(ExtraFields.LoaderFields.COLUMNS, lstCols);
        bundle.putString(ExtraFields.LoaderFields.FILTER, strFilter);
        bundle.putStringArray(ExtraFields.LoaderFields.ARGS, lstArgs);
        bundle.putString(ExtraFields.LoaderFields.ORDER, strOrder);

        // LoaderManager.initLoader reuses an existing loader with this id and ignores the new
        // bundle; only a new loader goes through onCreateLoader.
        getSupportLoaderManager().initLoader(iLoaderID, bundle, this);
    }

    protected void initJobLoader(int iLoaderID, long lRowID, String[] lstCols)
    {
        // The job row id is appended to the jobs content URI, with no filter, arguments or sort
        // order.
        Uri uri = ContentUris.withAppendedId(JobsContentProvider._ID_FIELD_CONTENT_URI, lRowID);

        initLoader(iLoaderID, uri, lstCols, null, null, null);
    }

    protected void restartLoader(int iLoaderID, Uri uri, String[] lstCols, String strFilter, String[] lstArgs, String strOrder)
    {
        Bundle bundle = new Bundle();

        bundle.putString(ExtraFields.LoaderFields.URI, uri.toString());
        bundle.putStringArray(ExtraFields.LoaderFields.COLUMNS, lstCols);
        bundle.putString(ExtraFields.LoaderFields.FILTER, strFilter);
        bundle.putStringArray(ExtraFields.LoaderFields.ARGS, lstArgs);
        bundle.putString(ExtraFields.LoaderFields.ORDER, strOrder);

        // restartLoader drops any loader with this id and creates a new one from the new
        // arguments, which goes through onCreateLoader and is marked pending.
        getSupportLoaderManager().restartLoader(iLoaderID, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int iLoaderID, Bundle args)
    {
        // The contains checks keep each id only once in each list, even if the loader is created
        // again.
        if (!_lstPendingLoaders.contains(iLoaderID))
        {
            _lstPendingLoaders.add(iLoaderID);
        }

        if (!_lstLoaders.contains(iLoaderID))
            {
            _lstLoaders.add(iLoaderID);
            }

        // The bundle must come from initLoader or restartLoader; a null filter, argument list or
        // order is passed through to the CursorLoader.
        Uri uri = Uri.parse(args.getString(ExtraFields.LoaderFields.URI));

        String[] vCols = args.getStringArray(ExtraFields.LoaderFields.COLUMNS);
        String strFilter = args.getString(ExtraFields.LoaderFields.FILTER);
        String[] vArgs = args.getStringArray(ExtraFields.LoaderFields.ARGS);
        String strOrder = args.getString(ExtraFields.LoaderFields.ORDER);

        return new CursorLoader(this, uri, vCols, strFilter, vArgs, strOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        Log.d("NOTIFY", "MBSFragmentActivity.onLoadFinished");

        fillData(loader.getId(), data);

        // Integer.valueOf makes this remove(Object), which removes the id value; remove(int) would
        // remove by list position instead.
        _lstPendingLoaders.remove(Integer.valueOf(loader.getId()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // A null cursor tells the subclass to release the previous data.
        fillData(loader.getId(), null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean bHandled = false;

        if (item.getItemId() == MBSAutoTextEdit.AUTOTEXT_ITEM)
        {
            // The MBSAutoTextEdit that raised the item travels in the item's intent extras under
            // "AutoTextObject" and handles the item itself.
            MBSAutoTextEdit autoTextEdit = (MBSAutoTextEdit) item.getIntent().getExtras().get("AutoTextObject");

            autoTextEdit.handleContextItemSelected(item);

            bHandled = true;
        }
        else
        {
            bHandled = super.onContextItemSelected(item);
        }

        return bHandled;
    }

    @Override
    public void setTabType(Bundle bundle)
    {
        // If the key is missing, the previous tab type is kept.
        if (bundle.containsKey(ExtraFields.TAB_TYPE))
            {
            _tabType = (MBSTabActivity.ITabType)bundle.get(ExtraFields.TAB_TYPE);
            }
    }

    @Override
    public MBSTabActivity.ITabType getTabType()
    {
        return _tabType;
    }
}
