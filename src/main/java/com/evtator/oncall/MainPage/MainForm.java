/*
 * Lists the job rows from the Jobs content provider, filtered and ordered by the saved view
 * choices, and reloads them on resume, on any Jobs change and after each action. Long-pressing a
 * row offers only the moves isStateChangeAllowed permits. A chosen move goes through
 * changeJobState for an optional location fix, then onJobLocation. For most states,
 * updateJobStates writes the rows, queues the transactions and adds a timesheet entry on the UI
 * thread; completion runs the same in CompleteJobTask, which also queues attachment and form
 * records and then forces an update. While resumed, the screen keeps one listener on the update
 * service, whose progress feeds the dialog shown by a forced update.
 */
package com.evtator.oncall.MainPage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;
import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsjson.generation.job.FormsJSONGeneration;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.AboutUnit;
import com.evtator.oncall.BookOnOff;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.DataModule.JobState;
import com.evtator.oncall.DatabaseInfo;
import com.evtator.oncall.ExportDatabaseFileTask;
import com.evtator.oncall.ForceServerUpdateThread;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.NoAccess;
import com.evtator.oncall.OOH.AddOOHJob;
import com.evtator.oncall.OOH.OOHCitrixPrompt;
import com.evtator.oncall.OOH.OOHPDASelection;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.Stock.StockPage;
import com.evtator.oncall.SystemConfigurationScreen;
import com.evtator.oncall.TransferJobDialog;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.ViewMenu;
import com.evtator.oncall.customdialogs.TeamViewer;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobAttachmentStore;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.SettingsStore;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;
import com.evtator.oncall.database.TimeSheetStore;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.helperclasses.MBSNavigation;
import com.evtator.oncall.helperclasses.MainFormOrderedByHelper.MainFormOrderedBy;
import com.evtator.oncall.helperclasses.MainFormOrderedByHelper.MainFormPrefs;
import com.evtator.oncall.interfaces.IForceServerUpdate;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.tabs.checklist.ViewRiskAssessment;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorData;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorList;
import com.evtator.oncall.tabs.errors_sig_terms.errors.JobValidationUnit;
import com.evtator.oncall.timesheet.TimeSheetSelection;
import com.evtator.oncall.updateservice.UpdateListener;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Main screen: the list of jobs, their state changes from a context menu on each row, and the
 * main menu that opens every other screen. Each state change applies to the job and to the jobs
 * linked to it, is written to the job rows and queued as a JOBSTATUS transaction.
 */
public class MainForm extends MBSThemedActivity implements IForceServerUpdate, IUpdateDialogReciever
{
    /**
     * Progress of the chunked ATTACHMENT and FORMFILE records queued at job completion. The
     * generators may call it off the UI thread.
     */
    public interface GenerateCompletion
    {
        /**
         * The implementation below makes a new bar with iMax as its maximum on each show, and each
         * update call moves it on by one.
         */
        void showAttachmentProgress(String strTitle, int iMax);
        void updateAttachmentProgress();
        void dismissAttachmentProgress();
    }

    /**
     * Each started screen gets its own code so onActivityResult can tell which one is returning;
     * the values must stay distinct.
     */
    private static final int REQ_OPTIONS = 1;
    private static final int REQ_ADD_OOH_JOB = 2;
    private static final int REQ_OOH_SITE_SELECTION = 3;
    private static final int REQ_RISK_ASSESSMENT = 4;
    private static final int REQ_PERMISSIONS = 5;

    /**
     * fillData reads both the call-type ticks and the linked-jobs setting from this file; a
     * missing linked-jobs key counts as true.
     */
    private static final String VIEW_PREFS = "View_Prefs";
    private static final String KEEP_LINKED_JOBS_TOGETHER = "Keep Linked Jobs Together";

    /**
     * Projection for the list rows; the _id column supplies the row id that item clicks and the
     * context menu receive.
     */
    private final String[] _lstJobCols = {"_id", "CallNumber", "CallActionNumber", "CallType", "Priority", "Name", "Postcode",
            "AppointmentDate", "AppointmentFromTime", "AppointmentToTime", "JobUpdated", "State", "ReasonForCall",
            "CommunicatorCode", "DeadlineDateTime", "JOBLINKID"};

    private MBSListView _lstJobs;
    private TextView _lblStatus;
    private JobRowAdapter _adapter;
    private JobsObserver _jobsObserver;
    private UpdateDialog _updateDialog;
    private ProgressDialog _progAttachments;
    /**
     * -1 means no listener is registered. registerUpdateListener adds one only in that state and
     * onPause resets it, so a forced update after resume does not add a second listener.
     */
    private int _iListenerID = -1;
    /**
     * The call-out job sent to OOHPDASelection, read back when it returns.
     */
    private long _lSiteSelectionRowID;

    /**
     * Decline, transfer and delete may change or remove job rows, so the list is reloaded when
     * their dialogs close.
     */
    private final DialogInterface.OnDismissListener _refreshOnDismiss = dialog -> fillData();

    private final GenerateCompletion _generateCompletion = new GenerateCompletion()
    {
        @Override
        public void showAttachmentProgress(final String strTitle, final int iMax)
        {
            // Posted from the background task, these runnables run on the UI thread in the order
            // posted, so each update follows the show that created _progAttachments.
            runOnUiThread(() -> {
                _progAttachments = new ProgressDialog(MainForm.this);
                _progAttachments.setTitle(strTitle);
                _progAttachments.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _progAttachments.setMax(iMax);
                // Not cancelable, so the bar stays until dismissAttachmentProgress is called.
                _progAttachments.setCancelable(false);
                _progAttachments.show();
            });
        }

        @Override
        public void updateAttachmentProgress()
        {
            runOnUiThread(() -> _progAttachments.incrementProgressBy(1));
        }

        @Override
        public void dismissAttachmentProgress()
        {
            runOnUiThread(() -> {
                // A file that cannot be opened ends the generation before its progress is shown.
                if (_progAttachments != null)
                    _progAttachments.dismiss();
            });
        }
    };

    /**
     * Receives the update service's progress and errors on its thread and shows them on the UI
     * thread: progress in the update dialog of a forced update, errors in a dialog.
     */
    private final UpdateListener.Stub _updateListener = new UpdateListener.Stub()
    {
        @Override
        public void handleProgressString(final String strProgressText) throws RemoteException
        {
            // _updateDialog is null outside a forced update, so progress from other updates is
            // dropped.
            runOnUiThread(() -> {
                if (_updateDialog != null)
                    _updateDialog.setMessage(strProgressText);
            });
        }

        @Override
        public void handleError(final String strErrorMessage, final String strErrorSource) throws RemoteException
        {
            // Errors get their own dialog whether or not a forced update is running.
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainForm.this);
                builder.setTitle("Update Error");
                builder.setMessage(strErrorMessage);
                builder.setPositiveButton("OK", null);
                builder.show();
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_form);
        setRootView(R.id.MainFormRootView);

        _lblStatus = (TextView)findViewById(R.id.lblMainFormStatus);
        _lblStatus.setTypeface(GlobalApplication.getTitleFont());

        // Starts with no cursor; onResume calls fillData, which supplies the first one.
        _adapter = new JobRowAdapter(this, null);
        _lstJobs = (MBSListView)findViewById(R.id.lstMainFormJobs);
        _lstJobs.setAdapter(_adapter);
        // Long presses then reach onCreateContextMenu with AdapterContextMenuInfo, whose id is the
        // job row id.
        _lstJobs.registerForContextMenu();
        _lstJobs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // id is the row's _id; no ErrorData is passed, so ViewJob opens without jumping to
                // an error tab.
                startActivity(ViewJob.createIntent(MainForm.this, id, null));
            }
        });

        // Jobs written by a sync notify below the Jobs URI, so descendants are observed too.
        _jobsObserver = new JobsObserver(new Handler());
        // The observer's Handler is made on the UI thread, so onChange, and the fillData it calls,
        // run there.
        getContentResolver().registerContentObserver(JobsContentProvider.CONTENT_URI, true, _jobsObserver);

        // Booking on/off, no access and the job state changes read the location when it is enabled.
        if (savedInstanceState == null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_PERMISSIONS);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GlobalApplication app = (GlobalApplication)getApplication();
        // Cancels the booked-on notification whenever this screen returns to the front.
        app.cancelBookedOnNotification();
        if (app.getUpdateServiceAPI() != null)
            registerUpdateListener(app.getUpdateServiceAPI());
        // Reloads so changes made on other screens show on return.
        fillData();
    }

    /**
     * Also called when an update is forced, since the service may be bound only after onResume.
     */
    private void registerUpdateListener(UpdatesRecievedApi api)
    {
        try
        {
            if (_iListenerID == -1)
                _iListenerID = api.addListener(_updateListener);
        }
        catch (RemoteException e)
        {
            ErrorHandling.LogException(e);
        }
    }

    @Override
    protected void onPause()
    {
        UpdatesRecievedApi api = ((GlobalApplication)getApplication()).getUpdateServiceAPI();
        try
        {
            if (api != null && _iListenerID != -1)
                api.removeListener(_iListenerID);
            // Reset even when the service is gone, so the next resume registers a new listener.
            _iListenerID = -1;
        }
        catch (RemoteException e)
        {
            ErrorHandling.LogException(e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before the cursor is dropped, so no change notice reloads the list during
        // teardown.
        getContentResolver().unregisterContentObserver(_jobsObserver);
        // Swaps in no cursor so the adapter lets go of the job rows.
        _adapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Reloads the job list: ordered by the choice kept in MainFormPrefs (linked jobs grouped together
     * when the view setting says so), without the call types unticked in View_Prefs.
     */
    public void fillData()
    {
        MainFormOrderedBy orderedBy = MainFormOrderedBy.findByStringValue(
                getSharedPreferences(MainFormPrefs.FILENAME, MODE_PRIVATE).getString(MainFormPrefs.Fields.ORDER, ""));
        SharedPreferences viewPrefs = getSharedPreferences(VIEW_PREFS, MODE_PRIVATE);

        String strOrderBy = orderedBy.getField();
        if (viewPrefs.getBoolean(KEEP_LINKED_JOBS_TOGETHER, true))
            strOrderBy = "JOBLINKID, " + strOrderBy;

        // Each call type unticked in ViewMenu is stored as false under the prefix + call type.
        String strPrefix = getString(R.string.ViewMenu_ByJobType);
        ArrayList<String> lstHiddenTypes = new ArrayList<String>();
        // Every key in the file is scanned. If the prefix string is P, a key of P followed by
        // "Install" stored as false adds "Install" to the hidden types.
        for (String strKey : viewPrefs.getAll().keySet())
        {
            if (strKey.startsWith(strPrefix) && !viewPrefs.getBoolean(strKey, true))
                lstHiddenTypes.add(strKey.substring(strPrefix.length()));
        }
        String strWhere = null;
        if (!lstHiddenTypes.isEmpty())
        {
            // One placeholder per hidden type, e.g. three types give "CallType NOT IN (?, ?, ?)";
            // the names go in as selection arguments, not into the SQL text.
            StringBuilder sbWhere = new StringBuilder("CallType NOT IN (?");
            for (int i = 1; i < lstHiddenTypes.size(); i++)
                sbWhere.append(", ?");
            strWhere = sbWhere.append(")").toString();
        }

        // With nothing hidden, both the selection and its arguments are null, so every job is
        // returned.
        Cursor cJobs = MBSDBHelper.fetchRecords(getContentResolver(), JobsContentProvider.CONTENT_URI, _lstJobCols, strWhere,
                lstHiddenTypes.isEmpty() ? null : lstHiddenTypes.toArray(new String[0]), strOrderBy);
        // The order is passed to the adapter before the cursor is swapped, so the new rows are
        // bound with the matching order.
        _adapter.SetOrderedBy(orderedBy);
        _adapter.changeCursor(cJobs);

        boolean bBookedOn = ((GlobalApplication)getApplication()).getBookedOnState();
        // The count comes from countJobs, a query separate from the filtered cursor above.
        _lblStatus.setText((bBookedOn ? "Booked On" : "Booked Off") + " - Jobs: " + new JobsStore(this).countJobs());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_form_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.mniBookOnOff:
                startActivity(new Intent(this, BookOnOff.class));
                break;
            case R.id.mniUpdateNow:
                forceServerUpdate();
                break;
            case R.id.mniAddOOHJob:
                startActivityForResult(new Intent(this, AddOOHJob.class), REQ_ADD_OOH_JOB);
                break;
            case R.id.mniTimeSheets:
                startActivity(new Intent(this, TimeSheetSelection.class));
                break;
            case R.id.mniStock:
                startActivity(new Intent(this, StockPage.class));
                break;
            case R.id.mniOptions:
                // OptionsPref returns the new credentials, which onActivityResult hands to the
                // update service.
                startActivityForResult(new Intent(this, OptionsPref.class), REQ_OPTIONS);
                break;
            case R.id.mniViewSettings:
                startActivity(new Intent(this, ViewMenu.class));
                break;
            case R.id.mniOrderBy:
                showOrderByDialog();
                break;
            case R.id.mniSystemConfiguration:
                startActivity(new Intent(this, SystemConfigurationScreen.class));
                break;
            case R.id.mniDatabaseInfo:
                startActivity(new Intent(this, DatabaseInfo.class));
                break;
            case R.id.mniExportDatabase:
                new ExportDatabaseFileTask().execute(new ExportDatabaseFileTask.Payload(ExportDatabaseFileTask.DB_EXPORT, this));
                break;
            case R.id.mniImportDatabase:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirmation");
                builder.setMessage("Okay to replace the current database with the exported one?");
                // The import replaces the database, so it runs only after Yes.
                builder.setPositiveButton("Yes", (dialog, which) ->
                        new ExportDatabaseFileTask().execute(new ExportDatabaseFileTask.Payload(ExportDatabaseFileTask.DB_IMPORT, this)));
                builder.setNegativeButton("No", null);
                builder.show();
                break;
            case R.id.mniRemoteSupport:
                new TeamViewer(this).show();
                break;
            case R.id.mniAbout:
                startActivity(new Intent(this, AboutUnit.class));
                break;
            default:
                // Items handled here return true; any other item gets the base class's answer.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Lists the MainFormOrderedBy labels; the chosen label is kept in MainFormPrefs.
     */
    private void showOrderByDialog()
    {
        final MainFormOrderedBy[] lstOrders = MainFormOrderedBy.values();
        // Captions follow enum order, so a tapped index matches lstOrders at that index, and the
        // saved order's ordinal marks the checked row.
        final String[] lstCaptions = new String[lstOrders.length];
        for (int i = 0; i < lstOrders.length; i++)
            lstCaptions[i] = lstOrders[i].getStringValue();
        SharedPreferences prefs = getSharedPreferences(MainFormPrefs.FILENAME, MODE_PRIVATE);
        int iCurrent = MainFormOrderedBy.findByStringValue(prefs.getString(MainFormPrefs.Fields.ORDER, "")).ordinal();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Order By");
        builder.setSingleChoiceItems(lstCaptions, iCurrent, (dialog, which) -> {
            // apply updates the in-memory preferences at once, so the fillData call below already
            // reads the new order.
            prefs.edit().putString(MainFormPrefs.Fields.ORDER, lstCaptions[which]).apply();
            dialog.dismiss();
            fillData();
        });
        builder.show();
    }

    /**
     * Offers only the actions the job's state and the configuration allow.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.main_form_job_menu, menu);

        // Reads the job fresh from the database, so the menu reflects its current state.
        JobDBItem job = new JobDBItem(this, ((AdapterView.AdapterContextMenuInfo)menuInfo).id);
        int iState = job.getJobState();
        // Decline and transfer are offered only before work starts, i.e. in the New or Accepted
        // state.
        boolean bNotStarted = iState == JobState.New || iState == JobState.Accepted;
        ConfigurationStore.Configuration config = new ConfigurationStore(this).getConfiguration();

        // Out-of-hours jobs are labelled by job number, other jobs by job key.
        menu.setHeaderTitle(job.isOOH() ? "Job: " + job.getJobNo() : "Call: " + job.getJobKey());
        menu.findItem(R.id.mniAccept).setVisible(isStateChangeAllowed(iState, JobState.Accepted));
        menu.findItem(R.id.mniOnRoute).setVisible(isStateChangeAllowed(iState, JobState.OnRoute));
        menu.findItem(R.id.mniOnHold).setVisible(isStateChangeAllowed(iState, JobState.OnHold));
        menu.findItem(R.id.mniOnSite).setVisible(isStateChangeAllowed(iState, JobState.OnSite));
        menu.findItem(R.id.mniComplete).setVisible(isStateChangeAllowed(iState, JobState.Complete));
        // DeclineJobConfirmation and TransferJobDialog refuse out-of-hours jobs and a transfer
        // without Allow_CallForwarding themselves.
        menu.findItem(R.id.mniDecline).setVisible(bNotStarted);
        menu.findItem(R.id.mniTransfer).setVisible(bNotStarted);
        // Boolean.TRUE.equals treats an unset NoAccessEnabled as off. The item shows for a job
        // that could go on hold or already is on hold.
        menu.findItem(R.id.mniNoAccess).setVisible(Boolean.TRUE.equals(config.NoAccessEnabled)
                && (isStateChangeAllowed(iState, JobState.OnHold) || iState == JobState.OnHold));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The row id of the long-pressed job, taken from the menu info set up by
        // registerForContextMenu.
        long lRowID = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id;
        switch (item.getItemId())
        {
            case R.id.mniAccept:
                acceptJob(lRowID);
                break;
            case R.id.mniOnRoute:
                changeJobState(lRowID, JobState.OnRoute);
                break;
            case R.id.mniOnHold:
                changeJobState(lRowID, JobState.OnHold);
                break;
            case R.id.mniOnSite:
                onSite(lRowID);
                break;
            case R.id.mniComplete:
                completeJob(lRowID);
                break;
            case R.id.mniDecline:
                new DeclineJobConfirmation(this, lRowID).setOnDismissListener(_refreshOnDismiss);
                break;
            case R.id.mniTransfer:
                new TransferJobDialog(this, lRowID, this).setOnDismissListener(_refreshOnDismiss);
                break;
            case R.id.mniNoAccess:
                startActivity(new Intent(this, NoAccess.class).putExtra("JobId", lRowID));
                break;
            case R.id.mniNavigate:
                // Navigation only opens the site and changes no job, so the list is not reloaded.
                new MBSNavigation(this, lRowID).navigateToSite();
                break;
            case R.id.mniDelete:
                new DeleteJobConfirmation(this, lRowID).setOnDismissListener(_refreshOnDismiss);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Which state a job may move to from which: accept a new job; on route from accepted or on
     * hold; on hold while started; risk assessment (-5) or on site once accepted, on route or on
     * hold (and on site after the risk assessment); complete only on site.
     */
    private static boolean isStateChangeAllowed(int iState, int iNewState)
    {
        // Example: an on-hold job may go on route (true), but a new job may not go on site
        // (false).
        switch (iNewState)
        {
            case JobState.Accepted:
                return iState == JobState.New;
            case JobState.OnRoute:
                return iState == JobState.Accepted || iState == JobState.OnHold;
            case JobState.OnHold:
                return iState == JobState.Accepted || iState == JobState.OnRoute || iState == JobState.OnSite || iState == JobState.OnSite_RA;
            case JobState.OnSite_RA:
                return iState == JobState.Accepted || iState == JobState.OnRoute || iState == JobState.OnHold;
            case JobState.OnSite:
                return iState == JobState.Accepted || iState == JobState.OnRoute || iState == JobState.OnHold || iState == JobState.OnSite_RA;
            case JobState.Complete:
                return iState == JobState.OnSite;
            // Any other target, New included, is never allowed, so updateJobStates would skip
            // every job for it.
            default:
                return false;
        }
    }

    /**
     * A call-out job without a site first gets one: picked here (OOHPDASelection, which also
     * accepts it) or, for the Citrix method, only the prompt is shown. Any other job is accepted.
     */
    private void acceptJob(long lRowID)
    {
        JobDBItem job = new JobDBItem(this, lRowID);
        // The site check applies only to call-out jobs; other jobs are accepted directly.
        if (job.isCallOut() && !job.hasSiteID())
        {
            if (job.getStringField("SiteSelectionMethod").equals(DataModule.SiteSelectionMethod.CITRIX))
            {
                startActivity(OOHCitrixPrompt.createIntent(this, lRowID));
            }
            else
            {
                _lSiteSelectionRowID = lRowID;
                // The selection screen accepts the job itself; on an OK result, onActivityResult
                // adds the timesheet entry and forces an update.
                startActivityForResult(OOHPDASelection.createIntent(this, lRowID, true), REQ_OOH_SITE_SELECTION);
            }
        }
        else
        {
            changeJobState(lRowID, JobState.Accepted);
        }
    }

    /**
     * A job with an unsigned risk assessment goes to the risk assessment state (-5) and the risk
     * assessment opens; otherwise it goes on site.
     */
    private void onSite(long lRowID)
    {
        JobDBItem job = new JobDBItem(this, lRowID);
        if (job.hasRiskAssessment() && !job.riskAssessmentCompleted())
        {
            // A second On Site tap on a job already waiting in the risk assessment state reopens
            // the assessment instead of changing the state again.
            if (job.getJobState() == JobState.OnSite_RA)
                openRiskAssessment(lRowID);
            else
                changeJobState(lRowID, JobState.OnSite_RA);
        }
        else
        {
            changeJobState(lRowID, JobState.OnSite);
        }
    }

    private void openRiskAssessment(long lRowID)
    {
        Intent intent = new Intent(this, ViewRiskAssessment.class);
        intent.putExtra(ViewRiskAssessment.ExtraFields.JOB_ROW_ID, lRowID);
        // The result is handled under REQ_RISK_ASSESSMENT, where a signed assessment moves the job
        // on site.
        startActivityForResult(intent, REQ_RISK_ASSESSMENT);
    }

    /**
     * Errors open the job on the tab of the first one (on the linked job it belongs to); warnings
     * are listed in the confirmation.
     */
    private void completeJob(final long lRowID)
    {
        // The returned list holds both errors, which block completion, and warnings, which only go
        // into the confirmation.
        ErrorList errors = new JobValidationUnit(this, lRowID).okToCompleteCall();
        if (errors.hasErrors())
        {
            ErrorData error = errors.getFirstError();
            long lErrorRowID = lRowID;
            // When the error belongs to a linked job, the linked ids are searched for the matching
            // job key; if several match, the last one wins, and with none the tapped job is
            // opened.
            if (!error.isOwner())
            {
                for (Long lLinkedID : new JobsStore(this).getLinkedJobIds(lRowID))
                {
                    if (new JobDBItem(this, lLinkedID).getJobKey().equals(error.getJobKey()))
                        lErrorRowID = lLinkedID;
                }
            }
            Toast.makeText(this, error.getDesc(), Toast.LENGTH_LONG).show();
            // The ErrorData is passed along so the job screen can open on the tab it names.
            startActivity(ViewJob.createIntent(this, lErrorRowID, error));
            return;
        }

        StringBuilder sbMessage = new StringBuilder("Okay to complete this job?");
        for (ErrorData warning : errors.getWarnings())
            sbMessage.append("\n\n").append(warning.getDesc());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Complete Job");
        builder.setMessage(sbMessage.toString());
        // The state changes only on Yes, after the validation above has passed.
        builder.setPositiveButton("Yes", (dialog, which) -> changeJobState(lRowID, JobState.Complete));
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Reads the location first when LocationEnabled is set (0, 0 without a fix, as BookOnOff does).
     */
    private void changeJobState(final long lRowID, final int iNewState)
    {
        // The fix is requested only when the configuration enables location and at least one of
        // the two location permissions is granted.
        if (MBSDBHelper.getConfigBool(getContentResolver(), "LocationEnabled")
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            // A failed lookup still changes the state, using 0, 0; the listeners are registered
            // against this activity.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnFailureListener(this, e ->
                    onJobLocation(lRowID, iNewState, 0.0, 0.0)).addOnSuccessListener(this, location -> {
                double dLatitude = 0.0;
                double dLongitude = 0.0;
                // getLastLocation can succeed with no location when the device has no recent fix;
                // 0, 0 is used then.
                if (location != null)
                {
                    dLatitude = location.getLatitude();
                    dLongitude = location.getLongitude();
                }
                onJobLocation(lRowID, iNewState, dLatitude, dLongitude);
            });
        }
        else
        {
            onJobLocation(lRowID, iNewState, 0.0, 0.0);
        }
    }

    private void onJobLocation(long lRowID, int iNewState, double dLatitude, double dLongitude)
    {
        // Completion goes to a background task because it also generates the attachment and form
        // records; other states are handled here on the UI thread.
        if (iNewState == JobState.Complete)
        {
            new CompleteJobTask(lRowID, dLatitude, dLongitude).execute();
        }
        else
        {
            updateJobStates(lRowID, iNewState, dLatitude, dLongitude);
            // Entering the risk assessment state opens the assessment straight away, before the
            // list reloads.
            if (iNewState == JobState.OnSite_RA)
                openRiskAssessment(lRowID);
            fillData();
        }
    }

    /**
     * Moves the job and each linked job whose state allows it to iNewState: stamps the on-route,
     * on-site or completion time and location, sets the state and queues JOBSTATUS. Then adds the
     * timesheet entry the TIMESHEET_AUTOCREATE_* flag asks for. Returns the row ids moved.
     */
    private ArrayList<Long> updateJobStates(long lRowID, int iNewState, double dLatitude, double dLongitude)
    {
        ContentResolver cr = getContentResolver();
        // The encoding default is set before any JSON is generated below: UNICODE for API "2",
        // ASCII otherwise.
        if (new ConfigurationStore(this).getConfiguration().API.compareTo("2") == 0)
            MBSEncryption.SetDefaultToUNICODE();
        else
            MBSEncryption.SetDefaultToASCII();

        ArrayList<Long> lstRowIDs = new JobsStore(this).getLinkedJobIds(lRowID);
        // A job with no linked ids is handled on its own.
        if (lstRowIDs.isEmpty())
            lstRowIDs.add(lRowID);

        ArrayList<Long> lstUpdated = new ArrayList<Long>();
        for (Long lID : lstRowIDs)
        {
            JobDBItem job = new JobDBItem(this, lID);
            int iState = job.getJobState();
            // Each job is checked against its own state, so a linked job that cannot make the move
            // is skipped; e.g. accepting a New job leaves an already Accepted linked job
            // untouched.
            if (!isStateChangeAllowed(iState, iNewState))
                continue;

            // Read per job, so linked jobs may get slightly different stamps.
            long lNow = MBSDateTime.getNow().toDBStorageVal();
            ContentValues cv = new ContentValues();
            if (iNewState == JobState.OnRoute)
            {
                cv.put("OnRouteDateTime", lNow);
                cv.put("OnRouteDateTimeLocation", lNow);
                cv.put("OnRouteLatitude", dLatitude);
                cv.put("OnRouteLongitude", dLongitude);
            }
            else if ((iNewState == JobState.OnSite || iNewState == JobState.OnSite_RA) && iState != JobState.OnSite_RA)
            {
                // Arrival is stamped once; a job back from the risk assessment keeps it.
                cv.put("OnSiteDateTime", lNow);
                cv.put("OnSiteLatitude", dLatitude);
                cv.put("OnSiteLongitude", dLongitude);
                // The start time is set only when empty and uses the rounded current time, unlike
                // the exact arrival stamp.
                if (MBSDateTime.isEmptyVal(job.getLongField("StartDateTime")))
                    cv.put("StartDateTime", MBSDateTime.getNowRounded().toDBStorageVal());
            }
            else if (iNewState == JobState.Complete)
            {
                cv.put("OnCompleteDateTime", lNow);
                cv.put("OnCompleteLatitude", dLatitude);
                cv.put("OnCompleteLongitude", dLongitude);
            }
            // Accepted and on-hold moves stamp nothing, so only the state is written.
            if (cv.size() > 0)
                job.updateJob(cv);

            job.updateJobState(iNewState);
            // The JSON is generated after the new state is written, and one JOBSTATUS transaction
            // is queued per moved job.
            MBSDBHelper.addToMobileTransactions(cr, "JOBSTATUS", MBSJSONGeneration.generateJobStateChangeJSON(job, cr));
            lstUpdated.add(lID);
        }

        // One timesheet entry per state change, for the tapped job only, and only when at least
        // one job moved.
        if (!lstUpdated.isEmpty())
            createTimeSheetRecord(new JobDBItem(this, lRowID), iNewState);
        return lstUpdated;
    }

    /**
     * Adds an auto-created entry for the job's state change to the last new timesheet before now
     * and recomputes its totals, as BookOnOff does for booking on and off. It does nothing when
     * the state's autocreate flag is off, no such timesheet exists, or the type code is unknown.
     */
    private void createTimeSheetRecord(JobDBItem job, int iNewState)
    {
        ConfigurationStore.Configuration config = new ConfigurationStore(this).getConfiguration();
        Boolean bAutoCreate;
        String strState;
        switch (iNewState)
        {
            case JobState.Accepted:
                bAutoCreate = config.TimesheetAutocreateOnaccept;
                strState = "Accepted";
                break;
            case JobState.OnRoute:
                bAutoCreate = config.TimesheetAutocreateOnroute;
                strState = "On Route";
                break;
            case JobState.OnSite_RA:
                bAutoCreate = config.TimesheetAutocreateOnriskassessment;
                strState = "Risk Assessment";
                break;
            case JobState.OnSite:
                bAutoCreate = config.TimesheetAutocreateOnsite;
                strState = "On Site";
                break;
            case JobState.Complete:
                bAutoCreate = config.TimesheetAutocreateOncomplete;
                strState = "Complete";
                break;
            default:
                return;
        }
        // Boolean.TRUE.equals treats an unset flag as off.
        if (!Boolean.TRUE.equals(bAutoCreate))
            return;

        TimeSheetEntryTypesStore.TimeSheetEntryTypes tset = new TimeSheetEntryTypesStore(this).getByCode(config.TimesheetAutoCreateTypeCode);
        TimeSheetStore tsStore = new TimeSheetStore(this);
        String engineer = new SettingsStore(this, getResources()).getEngineer();
        // The entry goes on the engineer's last new timesheet before now; without one, or without
        // a known entry type, nothing is added.
        TimeSheetStore.TimeSheet timeSheet = tsStore.GetLastNewTimeSheetBefore(MBSDateTime.getNowRounded(), engineer);
        if (timeSheet == null || tset == null)
            return;

        TimeSheetStore.TimeSheetEntry entry = new TimeSheetStore.TimeSheetEntry();
        entry.StartTime = MBSDateTime.getNowRounded();
        entry.Comments = String.format("Job [%s] [%s] at [%s]", job.getJobKey(), strState, entry.StartTime.toDisplayDateTime());
        // The entry has no length unless its type shows in the diary and a minimum is set; e.g. a
        // minimum of 15 turns a 10:00 start into a 10:15 end.
        entry.EndTime = entry.StartTime;
        if (tset.AvailableInDiary && config.TimesheetMinDiaryApptMinutes > 0)
            entry.EndTime = entry.StartTime.addMinutes(config.TimesheetMinDiaryApptMinutes);
        entry.ShiftStarts = timeSheet.ShiftStart;
        entry.TimeSheetEntryType = tset.Code;
        entry.Type = TimeSheetStore.TimeSheetEntryTypeMT.M;
        entry.AutoCreated = true;
        entry.EngineerCode = timeSheet.EngineerCode;
        entry.CallNo = job.getCallNo();
        entry.CallActionNo = job.getCallActionNo();
        tsStore.add(entry);

        // Totals are recomputed over all the shift's entries, the new one included.
        ArrayList<TimeSheetStore.TimeSheetEntry> entries = tsStore.getTimeSheetEntries(engineer, timeSheet.ShiftStart);
        int actualTimeSpent = tsStore.CalculateActualTimeSpent(entries);
        int duration = tsStore.CalculateDuration(timeSheet.ShiftStart, entries);
        // The timesheet is read again before the totals are set, so the save writes the stored row
        // with only the totals changed.
        timeSheet = tsStore.getTimeSheet(engineer, timeSheet.ShiftStart);
        timeSheet.ActualTimeSpentInMinutes = actualTimeSpent;
        timeSheet.DurationInMinutes = duration;
        tsStore.saveTimeSheet(timeSheet);
    }

    /**
     * Completes the job and its linked jobs off the UI thread: JOBSTATUS COMPLETE, then the
     * ATTACHMENT records of each attachment marked for the office and the FORMFILE records of its
     * forms, then a forced update sends them.
     */
    private class CompleteJobTask extends AsyncTask<Void, Void, Void>
    {
        private final long _lRowID;
        private final double _dLatitude;
        private final double _dLongitude;

        CompleteJobTask(long lRowID, double dLatitude, double dLongitude)
        {
            _lRowID = lRowID;
            _dLatitude = dLatitude;
            _dLongitude = dLongitude;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            ContentResolver cr = getContentResolver();
            // Runs updateJobStates, and so the timesheet entry, on the background thread; only
            // jobs actually moved to Complete get records.
            for (Long lID : updateJobStates(_lRowID, JobState.Complete, _dLatitude, _dLongitude))
            {
                JobDBItem job = new JobDBItem(MainForm.this, lID);
                for (JobAttachmentStore.JobAttachment attachment : new JobAttachmentStore(MainForm.this).Get(lID))
                {
                    // Only attachments flagged for the office get ATTACHMENT records.
                    if (attachment.SendBackToOffice)
                        MBSJSONGeneration.generateAttachmentRecords(job.getCallNo(), job.getCallActionNo(), attachment.FileName, attachment.Description, cr, _generateCompletion);
                }
                ArrayList<Long> lstFormIDs = new JobsStore(MainForm.this).AnyFormDataToSendBack(lID);
                // FORMFILE records are generated only when the job has forms to send back.
                if (!lstFormIDs.isEmpty())
                    new FormsJSONGeneration(lID, lstFormIDs).generateFormFieldsJSONRecords(MainForm.this, _generateCompletion);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread; the forced update sends the records queued above.
            fillData();
            forceServerUpdate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQ_OPTIONS:
                // A result without data leaves the service's credentials unchanged.
                if (resultCode == RESULT_OK && data != null)
                    updateServerCredentials(data);
                break;
            case REQ_ADD_OOH_JOB:
                if (resultCode == RESULT_OK)
                    forceServerUpdate();
                break;
            case REQ_OOH_SITE_SELECTION:
                if (resultCode == RESULT_OK)
                {
                    // The selection screen has already accepted the job, so only the Accepted
                    // timesheet entry and the update remain.
                    createTimeSheetRecord(new JobDBItem(this, _lSiteSelectionRowID), JobState.Accepted);
                    forceServerUpdate();
                }
                break;
            case REQ_RISK_ASSESSMENT:
                // The risk assessment may belong to a linked job; its row id comes back. Once it
                // is signed, the jobs waiting in the risk assessment state go on site.
                if (resultCode == ViewRiskAssessment.RAStatus.raEditing && data != null)
                {
                    // A missing extra gives row id 0.
                    long lOwnerRowID = data.getLongExtra(ViewRiskAssessment.ExtraFields.JOB_ROW_ID, 0);
                    if (new JobDBItem(this, lOwnerRowID).riskAssessmentCompleted())
                        changeJobState(lOwnerRowID, JobState.OnSite);
                    else
                        Toast.makeText(this, "The risk assessment has not been signed.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Hands the engineer code, password and server from the OptionsPref result, and the saved
     * port, to the update service.
     */
    private void updateServerCredentials(Intent data)
    {
        UpdatesRecievedApi api = ((GlobalApplication)getApplication()).getUpdateServiceAPI();
        try
        {
            if (api != null)
                api.updateServerCredentials(data.getStringExtra(getString(R.string.Options_EngineerCode)),
                        data.getStringExtra(getString(R.string.Options_EngineerPassword)),
                        data.getStringExtra(getString(R.string.Options_ServerURL)),
                        OptionsPref.getPortNo(PreferenceManager.getDefaultSharedPreferences(this)));
        }
        catch (RemoteException e)
        {
            ErrorHandling.LogException(e);
        }
    }

    /**
     * Runs an update now through ForceServerUpdateThread, showing UpdateDialog (with the listener's
     * progress) until it ends, then reloads the list.
     */
    @Override
    public void forceServerUpdate()
    {
        UpdatesRecievedApi api = ((GlobalApplication)getApplication()).getUpdateServiceAPI();
        // Without a bound service, no dialog or thread is started.
        if (api == null)
        {
            Toast.makeText(this, "The update service is not available.", Toast.LENGTH_LONG).show();
            return;
        }
        // Makes sure the listener is in place so progress reaches the dialog, even if the service
        // was bound after onResume.
        registerUpdateListener(api);
        _updateDialog = new UpdateDialog(this, api);
        _updateDialog.show();
        new ForceServerUpdateThread(new WeakReference<>(api))
        {
            @Override
            protected void onPostExecute(Boolean bResult)
            {
                // The dialog is dismissed only if still showing; clearing the field stops later
                // progress from reaching it.
                if (_updateDialog != null && _updateDialog.isShowing())
                    _updateDialog.dismiss();
                _updateDialog = null;
                fillData();
            }
        }.execute(Integer.valueOf(0));
    }

    @Override
    public void CancelUpdate()
    {
        // Called back through IUpdateDialogReciever; asks the update service to stop the running
        // update.
        try
        {
            ((GlobalApplication)getApplication()).getUpdateServiceAPI().stopUpdate();
        }
        catch (RemoteException e)
        {
            ErrorHandling.LogException(e);
        }
    }

    /**
     * Reloads the list when a Jobs row changes, e.g. when a sync brings new jobs.
     */
    private class JobsObserver extends ContentObserver
    {
        public JobsObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // Any change under the Jobs URI reloads, including the writes this screen makes during
            // a state change, so one action can cause several reloads.
            fillData();
            super.onChange(selfChange);
        }
    }
}
