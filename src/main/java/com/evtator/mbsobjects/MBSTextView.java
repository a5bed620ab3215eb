/*
 * A TextView subclass that passes each of the three standard constructors straight to TextView and
 * adds no behaviour of its own.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MBSTextView extends TextView {

	public MBSTextView(Context context) {
		super(context);
	}

	public MBSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MBSTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
