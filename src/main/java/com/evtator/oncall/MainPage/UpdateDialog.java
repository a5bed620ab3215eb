package com.evtator.oncall.MainPage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.evtator.oncall.updateservice.UpdatesRecievedApi;

public class UpdateDialog extends ProgressDialog 
{
	private IUpdateDialogReciever getInterface()
	{
		return (IUpdateDialogReciever)((ContextWrapper)getContext()).getBaseContext();
	}

	private Button _btnCancel;
	
	public UpdateDialog(Context context, UpdatesRecievedApi api)
	{
		super(context);
		
		try
		{
			getInterface();
		}
		catch (ClassCastException e)
		{
			String errorMsg = context.toString() + " must implement IUpdateDialogReciever [" + e.getMessage() + "]";
			throw new ClassCastException(errorMsg);	
		}
		
		setTitle("Processing Updates.");

	    setCancelable(false);
	    setCanceledOnTouchOutside(false);

		DialogInterface.OnClickListener okBtn = new Dummy_ClickListener();
	    setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", okBtn);
	    
	    setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				_btnCancel = UpdateDialog.this.getButton(DialogInterface.BUTTON_NEUTRAL);
				_btnCancel.setOnClickListener(new Button_ClickListener());
			}
		});
	}
	
	private void stopUpdate()
	{
		getInterface().CancelUpdate();
	}
	
	private final class Dummy_ClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {}		
	}
	
	private final class Button_ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			_btnCancel.setText("Cancelling ...");
			_btnCancel.setEnabled(false);
			stopUpdate();
		}
	}
}
