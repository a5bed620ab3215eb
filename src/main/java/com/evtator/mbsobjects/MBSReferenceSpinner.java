/*
 * Shows database rows in a spinner, where each row carries a code column and a description column,
 * and reads the chosen row back by moving the shared cursor to the spinner's selected position.
 * setUpSpinner stores the cursor, the two column names and the adapter, and it must run before
 * swapCursor, which uses the saved adapter. A DataSetObserver on each cursor caches the selected
 * code and description when that cursor is invalidated. The code and description getters fall back
 * to that cache whenever MBSCursorHelper reports the cursor as not open. setSelectionByCode and
 * codeExists scan the cursor row by row, comparing codes without regard to case.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class MBSReferenceSpinner extends NoDefaultSpinner {

    /**
     * Column names used to read the code and the description; they stay null until setUpSpinner
     * has run.
     */
    private String _strCodeField;
    private String _strDescField;
    /**
     * Filled only by MyDatasetObserver, so they stay empty until the first invalidation.
     */
    private String _strLastSelectedCode = "";
    private String _strLastSelectedDesc = "";
    private Cursor _cursor;
    private CursorAdapter _adapter;

    public MBSReferenceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MBSReferenceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MBSReferenceSpinner(Context context) {
        super(context);
    }

    // to setup spinner
    // the adapter will be simpleCursorAdapter
    public void setUpSpinner(Cursor cursor, String codeField, String descField) {

        try {
            String[] strFrom = new String[1];
            strFrom[0] = descField;
            int[] intTo = new int[1];
            intTo[0] = R.id.DescriptionData;
            // Only the description column is bound into the row layout, and flags 0 means the
            // adapter registers no content observer of its own.
            SimpleCursorAdapter sca = new SimpleCursorAdapter(this.getContext(), R.layout.ref_spinner_item, cursor, strFrom, intTo, 0);
            sca.setDropDownViewResource(R.layout.ref_spinner_dropdown_item);

            setUpSpinner(codeField, descField, sca);
        } catch (Exception ex) {
            ErrorHandling.LogException(ex);
            ErrorHandling.LogError(this.getContext(), "Error in MBSReferenceSpinner [" + ex.getMessage() + "]");
        }
    }

    // to setup spinner
    // the adapter can be any cursor adapter (the users choice)
    // the idea is to hide implementation
    public void setUpSpinner(String codeField, String descField, CursorAdapter ca) {

        try {
            // Each call registers a fresh MyDatasetObserver on the adapter's cursor, and earlier
            // cursors keep theirs.
            setCursor(ca.getCursor());
            _strCodeField = codeField;
            _strDescField = descField;
            _adapter = ca; // save the cursor adapter
            setAdapter(ca);
        } catch (Exception ex) {
            ErrorHandling.LogError(this.getContext(), "Error in MBSReferenceSpinner [" + ex.getMessage() + "]");
            ErrorHandling.LogException(ex);
        }
    }

    private void setCursor(Cursor cursor) {
        _cursor = cursor;
        if (_cursor != null)
            _cursor.registerDataSetObserver(new MyDatasetObserver());
    }

    public void swapCursor(Cursor cursor) {
        // This reads the code from the old cursor, using the position that is currently selected,
        // before _cursor points at the new cursor.
        final String strCurrentCode = this.getSelectedCode();
        setCursor(cursor);
        // The listener is set aside and removed while the adapter changes cursor, then restored
        // only after the code-based selection has been re-applied.
        final AdapterView.OnItemSelectedListener temp;
        temp = this.getOnItemSelectedListener();

        this.setOnItemSelectedListener(null);
        _adapter.swapCursor(cursor);

        // restore the previous selection and listener once the new cursor has been applied
        new Handler().post(new Runnable() {
            public void run() {
                setSelectionByCode(strCurrentCode);
                setOnItemSelectedListener(temp);
            }
        });

    }

    public String getSelectedCode() {
        String result;
        if (MBSCursorHelper.cursorOpen(_cursor)) {
            int position = this.getSelectedItemPosition();
            // With nothing selected the position is -1, moveToPosition returns false, and the
            // result is "".
            if (_cursor.moveToPosition(position))
                result = MBSCursorHelper.getString(_cursor, _strCodeField);
            else
                result = "";
        } else {
            result = _strLastSelectedCode;
        }
        return result;
    }

    public String getSelectedDescription() {
        String result;
        if (MBSCursorHelper.cursorOpen(_cursor)) {
            int position = this.getSelectedItemPosition();
            if (_cursor.moveToPosition(position))
                result = MBSCursorHelper.getString(_cursor, _strDescField);
            else
                result = "";
        } else {
            result = _strLastSelectedDesc;
        }
        return result;
    }

    /**
     * Unlike the code and description getters, this uses no cached fallback and returns ""
     * whenever the cursor is not open.
     */
    public String getStringFromSelectedRecord(String strFieldName) {
        String result = "";
        if (MBSCursorHelper.cursorOpen(_cursor)) {
            int position = this.getSelectedItemPosition();
            if (_cursor.moveToPosition(position))
                result = MBSCursorHelper.getString(_cursor, strFieldName);
        }
        return result;
    }

    public boolean setSelectionByCode(String code) {
        boolean result = false;

        if (MBSCursorHelper.cursorOpen(_cursor)) {
            // The scan stops at the first match, but moveToNext still runs, so a match on row 2
            // selects position 2 and leaves the cursor on row 3.
            _cursor.moveToFirst();

            while (!_cursor.isAfterLast() && !result) {
                if (MBSCursorHelper.getString(_cursor, _strCodeField).equalsIgnoreCase(code)) {
                    this.setSelection(_cursor.getPosition());
                    result = true;

                }
                _cursor.moveToNext();
            }
        }

        // Both an unmatched code and a cursor that is not open end with the selection cleared.
        if (!result)
            clearSelection();

        return result;
    }

    public boolean codeExists(String code) {
        boolean result = false;
        if (MBSCursorHelper.cursorOpen(_cursor)) {
            // This only reads an open cursor, and leaves the cursor moved like
            // setSelectionByCode does.
            _cursor.moveToFirst();
            while (!_cursor.isAfterLast() && !result) {
                if (MBSCursorHelper.getString(_cursor, _strCodeField).equalsIgnoreCase(code)) {
                    result = true;
                }
                _cursor.moveToNext();
            }
        }
        return result;
    }

    // The proxy failure names this spinner and whether its cursor was still open
    @Override
    protected RuntimeException newProxyException(Exception ex, StringBuilder sb) {
        // The caller has already filled sb with the opening part of the message; this adds the
        // cursor state and closes the bracket.
        sb.append(", _cursorOpen: : " + MBSCursorHelper.cursorOpen(_cursor));
        sb.append("]");
        return new MBSRefSpinnerException(ex, sb.toString());
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    /**
     * Used only to name this view in MBSRefSpinnerException messages.
     */
    private String privateGetComponentName() {
        // getResourceName throws if this view has no id resource, so the raw id is used then.
        try {
            return getResources().getResourceName(getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(getId());
        }
    }

    /**
     * Non-static, so its constructor can call privateGetComponentName on the owning spinner; the
     * message joins the cause's message, the view name and the comment.
     */
    private class MBSRefSpinnerException extends java.lang.RuntimeException {

        private static final long serialVersionUID = -4256396309944777782L;

        public MBSRefSpinnerException(Throwable ex, String strComment) {
            super(ex.getMessage() + " [" + privateGetComponentName() + "] [" + strComment + "]", ex);
        }
    }

    private class MyDatasetObserver extends DataSetObserver {
        /**
         * Copies the current selection into the cache fields before the invalidation is passed on.
         * If the cursor already reads as not open, the getters return the older cached values, so
         * the cache stays as it was.
         */
        public void onInvalidated() {
            _strLastSelectedCode = getSelectedCode();
            _strLastSelectedDesc = getSelectedDescription();
            super.onInvalidated();
        }

    }
}
