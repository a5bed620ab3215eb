package com.evtator.mbsobjects;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The time field of the form rows. It is an MBSTimeEdit that is given no fragment manager, so its
 * picker is a plain TimePickerDialog, and no precision, so it does not round (FormsRowFragmentTime
 * rounds itself).
 */
public class MBSTimeEditOld
             extends MBSTimeEdit {

    public interface OnChangedListener extends MBSTimeEdit.OnChangedListener {
    }

    public MBSTimeEditOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MBSTimeEditOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MBSTimeEditOld(Context context) {
        super(context);
    }
}
