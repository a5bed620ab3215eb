/*
 * Runs a signature pad screen and returns the drawing as bytes to the caller. The static factories
 * build the launch Intent for a signature type, with optional display times, a caption or a
 * customer notice. onCreate reads those extras, shows or hides the start and completion labels and
 * sets the prompt per type, then may show the notice dialog. The dialog reference in _custNotice
 * is shared by onSaveInstanceState, onResume and the dialog's handlers to keep the notice open
 * across recreation until the user dismisses it. Button_OnClick finishes with RESULT_OK and the
 * image bytes, or with RESULT_CANCELED.
 */
package com.evtator.oncall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.mbssigcapture.MBSSigCapture;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.tabs.errors_sig_terms.SignatureTab;

public class SignatureCaptureForm extends MBSThemedActivity {

    MBSSigCapture _sigCapture;
    MBSTextView _lblPrompt, _lblStartedAt, _lblStartTime, _lblCompletedAt, _lblCompleteTime;
    /**
     * Used unchanged when the launch Intent carries no extras, which selects the default branch in
     * onCreate.
     */
    SignatureTab.SignatureType _sigType = SignatureTab.SignatureType.Customer;
    private String _strCustomerNotice;
    private AlertDialog _custNotice = null;

    /**
     * Extra names shared by the launch Intents built here and by the result Intent, whose IMAGE
     * extra carries the signature bytes.
     */
    public static class ExtraFields {
        public static final String SIG_TYPE = "SIG_TYPE";
        public static final String START_TIME = "START_TIME";
        public static final String END_TIME = "END_TIME";
        public static final String IMAGE = "IMAGE";
        public static final String CAPTION = "CAPTION";

        public static final String CUST_NOTICE = "CUST_NOTICE";
    }

    /**
     * Bundle key recording whether the notice dialog was open when state was saved.
     */
    private static class SavedState {
        public static final String CUST_NOTICE_SHOWING = "CUST_NOTICE_SHOWING";
    }

    /**
     * Times are formatted with toDisplayTime here, so the screen shows ready-made strings. Null
     * times or a null notice leave their extras out, and onCreate then treats a missing notice as
     * empty.
     */
    public static Intent createIntent(Context context, SignatureTab.SignatureType type, MBSDateTime startTime, MBSDateTime endTime, String strCustomerNotice) {
        Intent intent = new Intent( context, SignatureCaptureForm.class);
        intent.putExtra(ExtraFields.SIG_TYPE, type);
        if (startTime != null) {
            intent.putExtra(ExtraFields.START_TIME, startTime.toDisplayTime());
        }
        if (endTime != null) {
            intent.putExtra(ExtraFields.END_TIME, endTime.toDisplayTime());
        }

        if (strCustomerNotice != null) {
            intent.putExtra(ExtraFields.CUST_NOTICE,strCustomerNotice);
        }

        return intent;
    }

    public static Intent createIntentForForm(Context context, String caption) {
        Intent intent = new Intent( context, SignatureCaptureForm.class);
        intent.putExtra(ExtraFields.SIG_TYPE, SignatureTab.SignatureType.Form);
        if (caption != null) {
            intent.putExtra(ExtraFields.CAPTION, caption);
        }
        return intent;
    }

    /**
     * Marks the request as Form, not TimeSheet, with a fixed caption, so onCreate takes the Form
     * branch and shows that caption as the prompt.
     */
    public static Intent createIntentForTimeSheet(Context context) {
        Intent intent = new Intent( context, SignatureCaptureForm.class);
        intent.putExtra(ExtraFields.SIG_TYPE, SignatureTab.SignatureType.Form);
        intent.putExtra(ExtraFields.CAPTION, "TimeSheet Signature");
        return intent;
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_signature);

        setRootView(R.id.GetSignatureRootView);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The switch below needs a SIG_TYPE value whenever extras exist; every factory here
            // sets one.
            _sigType = (SignatureTab.SignatureType)extras.get(ExtraFields.SIG_TYPE);
            if (extras.containsKey(ExtraFields.CUST_NOTICE)) {
                _strCustomerNotice = extras.getString(ExtraFields.CUST_NOTICE);
            } else {
                _strCustomerNotice = "";
            }
        }
        _sigCapture = (MBSSigCapture) findViewById(R.id.MBSCapture);

        _lblStartedAt = (MBSTextView) findViewById(R.id.lblStartedAt);
        _lblStartTime = (MBSTextView) findViewById(R.id.lblStartTime);
        _lblCompletedAt = (MBSTextView) findViewById(R.id.lblCompletedAt);
        _lblCompleteTime = (MBSTextView) findViewById(R.id.lblCompleteTime);
        _lblPrompt = (MBSTextView) findViewById(R.id.lblPrompt);

        // Only the default branch, reached by Customer and any other type not listed, shows the
        // start and completion rows with the times passed at launch.
        switch (_sigType) {
            case RiskAssessment: {
                setStartCompleteLabelVisible(false);
                _lblPrompt.setText(R.string.SigCapture_RiskAssessmentPrompt);
                break;
            }

            case Form: {
                setStartCompleteLabelVisible(false);
                if (extras != null) {
                    _lblPrompt.setText(extras.getString(ExtraFields.CAPTION));
                }
                break;
            }

            case TimeSheet: {
                setStartCompleteLabelVisible(false);
                if (extras != null) {
                    _lblPrompt.setText("");
                }
                break;
            }

            default: {
                if (extras != null) {
                    _lblStartTime.setText(extras.getString(ExtraFields.START_TIME));
                    _lblCompleteTime.setText(extras.getString(ExtraFields.END_TIME));
                }
                setStartCompleteLabelVisible(true);
                _lblPrompt.setText(R.string.SigCapture_CustomerPrompt);
            }
        }

        // Called last so the dialog is built after the notice text has been read from the extras.
        showCustomerNotice(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // _custNotice is only non-null while the notice is still open, because the OK and cancel
        // handlers clear it.
        boolean bCustNoticeShowing = _custNotice != null;

        outState.putBoolean(SavedState.CUST_NOTICE_SHOWING, bCustNoticeShowing);

        if (bCustNoticeShowing) {
            // Dismissed here so the dialog window isn't leaked when the activity is recreated.
            // onCreate shows it again from the saved flag, or onResume if the activity is kept.
            _custNotice.dismiss();
        }

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isShowing check stops a second show when the dialog is already up, such as on a
        // resume that followed no state save.
        if (_custNotice != null && !_custNotice.isShowing()) {
            _custNotice.show();
        }
    }

    private void showCustomerNotice(Bundle savedInstanceState)
    {
        boolean bCustNoticeShowing;

        // A fresh start always offers the notice. A recreated activity offers it only if it was
        // still open at save time, so a notice already acknowledged is not shown twice.
        if (savedInstanceState != null) {
            bCustNoticeShowing = savedInstanceState.getBoolean(SavedState.CUST_NOTICE_SHOWING, false);
        } else {
            bCustNoticeShowing = true;
        }

        if (bCustNoticeShowing) {
            // An empty notice, the value used when none was passed, shows no dialog and leaves
            // _custNotice null.
            if (!_strCustomerNotice.equals("")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Customer Notice");
                builder.setMessage(_strCustomerNotice);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the reference on OK or cancel is what marks the notice
                                // as acknowledged for onSaveInstanceState and onResume.
                                _custNotice = null;
                            }
                        }

                );
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        _custNotice = null;
                    }
                });
                _custNotice = builder.create();
                _custNotice.show();
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take no layout space.
     */
    private void setStartCompleteLabelVisible(boolean bVisible)
    {
        int iVisibilityFlag = bVisible ? View.VISIBLE : View.GONE;
        _lblStartedAt.setVisibility(iVisibilityFlag);
        _lblStartTime.setVisibility(iVisibilityFlag);
        _lblCompletedAt.setVisibility(iVisibilityFlag);
        _lblCompleteTime.setVisibility(iVisibilityFlag);
    }

    public void Button_OnClick(View view)
    {
        // Dispatches on the clicked view's id; other ids are ignored.
        if(view.getId()==R.id.btnDone){
            try{
                // Pressing Done on an empty pad shows an error and keeps the screen open.
                if(!_sigCapture.AnyThingDrawn()){
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle("Error");
                    adb.setMessage("A Signature Must be Taken!");
                    adb.setPositiveButton("OK", null);
                    adb.show();
                    return;
                }

                // On success the caller receives the signature under IMAGE with RESULT_OK. If the
                // conversion throws, the error is logged and the activity stays open with no
                // result set here.
                byte[] imageBytes = _sigCapture.getImageAsByteArray();
                Intent intent = new Intent();
                intent.putExtra(ExtraFields.IMAGE, imageBytes);
                setResult(RESULT_OK, intent);
                finish();

            }catch(Exception e){
                ErrorHandling.LogError("Error Saving Signature [" + e.getMessage() + "]");
            }
        }else if(view.getId()==R.id.btnCancel){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
