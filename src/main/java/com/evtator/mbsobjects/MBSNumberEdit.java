/*
 * A numeric EditText, inheriting the character filter of MBSEditText, that clamps its value to a
 * configurable minimum and maximum. Each constructor sets the number input type and attaches a
 * watcher that re-clamps after every edit through setValue.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MBSNumberEdit extends MBSEditText
{
	private final int INPUT_TYPE = InputType.TYPE_CLASS_NUMBER;
	/**
	 * When a bound equals -1, setValue does not clamp on that side.
	 */
	public final int NO_VALUE = -1;
	
	private int _iMinValue = 0;
	private int _iMaxValue = Integer.MAX_VALUE;
	
	public MBSNumberEdit(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setInputType(INPUT_TYPE);
		addTextChangedListener( new MBSTextWatcher() );
	}

	public MBSNumberEdit(Context context)
	{
		super(context);
		setInputType(INPUT_TYPE);
		addTextChangedListener( new MBSTextWatcher() );
	}
	
	public MBSNumberEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setInputType(INPUT_TYPE);
		addTextChangedListener( new MBSTextWatcher() );
	}

	
	// Clamps typed values to the min/max range
	private class MBSTextWatcher implements TextWatcher  
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			int iVal = 0;
			try 
			{
				// Empty or unparseable text counts as 0. With a minimum of 5, clearing the field
				// therefore sets it to 5.
				iVal = Integer.valueOf( s.toString() );
			} 
			catch (NumberFormatException ignored) {}
			
			// setText inside setValue triggers this watcher again, and that pass ends because the
			// clamped value is in range.
			if (iVal > _iMaxValue)
				setValue(_iMaxValue);
			else if (iVal < _iMinValue)
				setValue(_iMinValue);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
	}

	
	public void setMinValue(int iVal)
	{
		_iMinValue = iVal;
	}
	
	public void setMaxValue(int iVal)
	{
		_iMaxValue = iVal;
	}
	
	
	
	public int getInt()
	{
		int iVal = 0;
		try 
		{
			// Returns 0 for empty or unparseable text. Surrounding spaces are trimmed first.
			iVal = Integer.valueOf( getText().toString().trim() );
		} 
		catch (NumberFormatException e) {}
		
		return iVal;
	}
	
	public void setInt(int iVal)
	{
		setValue(iVal);
	}

	
	private void setValue(int val)
    {
    	// For example, with min 0 and max 10, a value of 15 becomes "10". If max is -1, a value of
    	// 15 is out of range, but the -1 check skips the clamp and the text is left unchanged.
    	if (val < _iMinValue || val > _iMaxValue)
    	{
    		if (_iMinValue != NO_VALUE && val < _iMinValue)
    			setText(String.valueOf(_iMinValue));
    		else if (_iMaxValue != NO_VALUE && val > _iMaxValue)
    			setText(String.valueOf(_iMaxValue));
    	}
    	else
    		setText(String.valueOf(val));
    }
	
}
