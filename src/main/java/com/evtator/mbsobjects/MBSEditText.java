/*
 * An EditText whose focusability follows its enabled state. It filters every text change down to
 * an allowed character set and shows the removed characters in a dialog.
 */
package com.evtator.mbsobjects;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MBSEditText extends EditText
{
	public MBSEditText(Context context) {
		super(context);
	}
	
	public MBSEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MBSEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean bVal)
	{
		super.setEnabled(bVal);

		// A disabled field also stops taking focus. Enabling always turns both focus flags on,
		// even if they were off before.
		setFocusable(bVal);
		setFocusableInTouchMode(bVal);
	}
	

	// Strips characters outside the printable Latin-1 range and shows what was removed
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		char c;
		
		for (int i=0;i<text.length();i++)
		{
			c = text.charAt(i);
	        // '\040' is the space character, so codes 32 to 254 are kept, plus tab, newline and
	        // carriage return.
	        if (c >= '\040' && c < 255 || c == '\t' || c == '\n' || c == '\r')
	        	sb2.append(c);
	        else
	        	sb1.append(c);
		}
				
		try 
		{
			if (sb1.length() > 0)
			{
				// setText triggers this method again with the filtered text. That pass finds
				// nothing to remove, so no second dialog appears.
				setText(sb2);
					
				AlertDialog.Builder alert = new AlertDialog.Builder(this.getRootView().getContext());

				alert.setMessage(sb1.toString());
				alert.setTitle("The Following Text Was Removed");

				alert.setPositiveButton( "OK" , null);
				alert.setCancelable(true);
				alert.create().show();
			}
				
		} catch (Exception ignored) {}
			
	
		// The base class receives the filtered text, with lengthAfter set to its length.
		super.onTextChanged(sb2, start, lengthBefore, sb2.length());
	}
}
