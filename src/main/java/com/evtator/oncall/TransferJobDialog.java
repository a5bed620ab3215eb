/*
 * Moves a job to another engineer through a dialog that the constructor builds and shows itself. A
 * config flag and the job's out-of-hours state decide whether the user sees an error message or a
 * form with an engineer spinner and a comments box. Once the form is shown, its positive button
 * gets a custom listener, so the dialog stays open until an engineer is chosen. A valid transfer
 * queues a TRANSFER transaction built from the job's call numbers, deletes the job locally and
 * asks the hosting context to push the queue to the server. The engineers cursor opened for the
 * spinner is closed in the dismiss override.
 */
package com.evtator.oncall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.MainPage.MainForm;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobDeletionsUnit;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.interfaces.IForceServerUpdate;

import org.json.JSONObject;

public class TransferJobDialog extends AlertDialog implements DialogInterface.OnShowListener, DialogInterface.OnClickListener {

    private JobDBItem _jobDB;
    /**
     * Columns fetched for the engineer spinner, which displays Name and reports EngineerCode as
     * the selected code.
     */
    private final String [] lstEngCols = {"_id","EngineerCode","Name"};
    private MBSReferenceSpinner _spnEngineers;
    private EditText _edtComments;
    /**
     * Owned by this dialog: opened in showTransferDialog and closed in the dismiss override. It
     * stays null when only the error dialog is shown.
     */
    private Cursor _curEngineers;
    /**
     * Taken from the constructing context, which must implement IForceServerUpdate.
     */
    private IForceServerUpdate _serverUpdate;

    private final class Positive_ClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {

            // An empty code means no engineer is selected. The dialog is not dismissed, because
            // this listener replaced the default button handling, so the user can correct the
            // choice.
            if ( !_spnEngineers.getSelectedCode().equals("") ) {

                String strEngCode = _spnEngineers.getSelectedCode();
                String strEngName = _spnEngineers.getSelectedDescription();
                String strComments = _edtComments.getText().toString();
                long lngCallNo = _jobDB.getCallNo();
                long lngCallActionNo = _jobDB.getCallActionNo();

                // The encoding must be set before the JSON is generated: an API setting of "2"
                // selects Unicode and any other value selects ASCII.
                if (new ConfigurationStore(getContext()).getConfiguration().API.compareTo("2") == 0)
                    MBSEncryption.SetDefaultToUNICODE();
                else
                    MBSEncryption.SetDefaultToASCII();

                JSONObject objMsg = MBSJSONGeneration.generateTransferJobJSON(lngCallNo,lngCallActionNo,strEngCode,strComments);
                // The transfer is only queued as a "TRANSFER" mobile transaction here; sending
                // happens later.
                MBSDBHelper.addToMobileTransactions(getContext().getContentResolver(),"TRANSFER",objMsg);

                JobDeletionsUnit thisLocalJob = new JobDeletionsUnit(getContext());
                // The local copy of the job and its associated records is removed once the
                // transfer is queued.
                thisLocalJob.deleteJobAndAssociatedRecords(_jobDB.getJobNo());

                Toast.makeText(getContext(), "Job transferred to " + strEngName + " [" + strEngCode +"]", Toast.LENGTH_SHORT).show();
                // Prompts the host to push the queued transaction to the server straight away.
                _serverUpdate.forceServerUpdate();
                dismiss();
            } else
                Toast.makeText(getContext(), "An engineer must be specified", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Construction also shows the dialog, so callers need only create it. A context that is not an
     * IForceServerUpdate is rejected with a ClassCastException whose message names that context.
     */
    public TransferJobDialog(Context context, long jobNo, MainForm activity) {
        super(context);

        try {
            _serverUpdate = (IForceServerUpdate) context;
        } catch ( ClassCastException e) {
            String strTextToDisplay = context.toString()+" must implement IForceServerUpdate ["+e.getMessage()+"]";
            throw new ClassCastException(strTextToDisplay);
        }

        _jobDB = new JobDBItem(getContext(),jobNo);
        // Transfers are refused when Allow_CallForwarding is false, and also for out-of-hours
        // jobs.
        if (!MBSDBHelper.getConfigBool(getContext().getContentResolver(), "Allow_CallForwarding"))
            showErrorDialog("You are not allowed to transfer jobs.");
        else {
            if (_jobDB.isOOH())
                showErrorDialog("Out of Hours jobs cannot be transferred.");
            else
                showTransferDialog();
        }
    }

    private void showErrorDialog(String strErrorMessage) {
        setTitle("Error");
        setMessage(strErrorMessage);
        // The Ok button is routed to the empty onClick, so clicking it only closes the dialog.
        setButton(BUTTON_NEUTRAL,"Ok",this);
        show();
    }

    private void showTransferDialog() {


        LayoutInflater factory = getLayoutInflater();
        View v = factory.inflate(R.layout.transfer_job, null);

        _spnEngineers = (MBSReferenceSpinner) v.findViewById(R.id.spnEngineers);
        _edtComments = (EditText) v.findViewById(R.id.edtComments);

        // All engineers are loaded, with no selection filter, sorted by Name.
        _curEngineers = MBSDBHelper.fetchRecords(getContext().getContentResolver(), DataModule.Engineers.Uri, lstEngCols, null, null, "Name");
        _spnEngineers.setUpSpinner(_curEngineers,"EngineerCode","Name");

        setTitle("Transfer Job");
        setMessage("Please select the engineer and enter any relevent remarks.");
        setView(v,10,10,10,10);
        setButton(BUTTON_POSITIVE,"Transfer",this);
        setButton(BUTTON_NEGATIVE,"Cancel",this);

        // The buttons exist only after show(), so the positive button can only be rewired in
        // onShow.
        setOnShowListener(this);
        show();
    }

    /**
     * Replacing the positive button's listener bypasses AlertDialog's automatic dismiss. After
     * this, the dialog closes from that button only through the dismiss call on a successful
     * transfer.
     */
    public void onShow(DialogInterface dialog) {
        Button Positive_Button = (Button) getButton(AlertDialog.BUTTON_POSITIVE);
        Positive_Button.setOnClickListener(new Positive_ClickListener());
    }

    @Override
    public void dismiss() {
        // Closes the engineers cursor, if it is open, on every way out of the dialog.
        if (MBSCursorHelper.cursorOpen(_curEngineers)) _curEngineers.close();
        super.dismiss();
    }

    /**
     * The neutral and negative buttons need no extra work: AlertDialog dismisses after their
     * click, which runs the dismiss override above.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
