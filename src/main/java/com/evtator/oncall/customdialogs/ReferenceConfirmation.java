/*
 * Base for a confirmation dialog that can ask the user to retype a reference.
 * showConfirmationDialog sets up Ok and Cancel buttons and, optionally, an upper-case input box,
 * and onClick routes each button press to the subclass hooks. On Ok the typed text is compared
 * with getRef() and the result goes to onOkPressed, while Cancel calls onCancelPressed. _edtInput
 * is shared by both calls, so showConfirmationDialog must run before a click is handled.
 */
package com.evtator.oncall.customdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;

import com.evtator.mbsobjects.MBSEditText;

public abstract class ReferenceConfirmation extends AlertDialog implements DialogInterface.OnClickListener
{
	protected MBSEditText _edtInput = null;

    protected ReferenceConfirmation(Context context)
    {
        super(context);
    }

    protected void showConfirmationDialog(String strTitle, String strMessage, boolean bDisplayInputBox)
	{
        if (bDisplayInputBox)
        {
            _edtInput = new MBSEditText(this.getContext());
            // AllCaps upper-cases typed letters and LengthFilter stops entry at 30 characters, so
            // a match is only possible if getRef() returns an upper-case value of at most 30
            // characters.
            _edtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(30)});
        }
        else
            _edtInput = null;

		this.setTitle(strTitle);
		this.setMessage(strMessage);
		
		this.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", this);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);

        if (_edtInput != null)
            this.setView(_edtInput, 10, 10, 10, 10);

		show();
	}

    protected abstract String getRef();

    protected void onCancelPressed()
    {

    }

    protected abstract void onOkPressed(boolean bRefNumberValid);

    protected void showErrorDialog(String strMessage)
	{
		this.setTitle("Error");
		this.setMessage(strMessage);
		 
		this.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", this);
		
		show();
	}

	public void onClick(DialogInterface dialog, int which)
	{
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            boolean bRefIdIsValid = true;

            // The comparison is exact and case-sensitive; with no input box the reference always
            // counts as valid.
            if (_edtInput != null)
                bRefIdIsValid = _edtInput.getText().toString().equals(getRef());

            onOkPressed(bRefIdIsValid);
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
            onCancelPressed();
	}
}
