/*
 * Sums up a job's equipment checklist rows into three flags and turns them into a status icon for
 * the equipment list. Both public query overloads fetch the Checked, TextRequired and Comments
 * columns, one for a whole piece of equipment and one narrowed to a single item number, and hand
 * the cursor to one private scan. The scan records whether any rows exist, whether any row is
 * unchecked with no comment (a warning) and whether any row needs text but has no comment (an
 * error). The icon methods then choose in the order no checklist, errors, warnings, completed.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

public class EquipmentChecklistHelper {
    
    /**
     * Constants to indicate the icon for the left hand list of equipment (Main
     * Product Screen)
     */
    public static final int NO_CHECKLIST = -1;
    /**
     * Drawables returned by the icon methods for errors, warnings and a fully completed checklist;
     * NO_CHECKLIST (-1) is returned instead when no rows match.
     */
    public static final int ICON_ERRORS = R.drawable.ic_menu_mark_red;
    public static final int ICON_WARNINGS = R.drawable.ic_menu_mark_yellow;
    public static final int ICON_COMPLETED = R.drawable.ic_menu_mark_green;
    
    public static ProductChecklist_CompletionInfo getChecklistCompletionInfo(final long lJobID, 
                                                                             final long lEquipID, 
                                                                             ContentResolver cr) {
        
        final String[] aColumns = new String[] {"_id",
                                                "Checked",
                                                "TextRequired", 
                                                "Comments"};
        // Values bind to the ? placeholders in order: job first, then equipment.
        final String[] aParams = new String[] {Long.toString(lJobID), Long.toString(lEquipID)};
        final String sSelection = "JobNumber = ? and EquipNumber = ?";
        
        final Cursor records = MBSDBHelper.fetchRecords(cr, 
                                                        DataModule.SystemEquipProdChecklist.Uri,
                                                        aColumns,
                                                        sSelection,
                                                        aParams,
                                                        null);
        
        return getChecklistCompletionInfo(records);
    }
    
    public static ProductChecklist_CompletionInfo getChecklistCompletionInfo(final long lJobID, 
                                                                             final long lEquipID, 
                                                                             final long lItemNo,
                                                                             ContentResolver cr) {
        
        final String[] aColumns = new String[] {"_id",
                                                "Checked",
                                                "TextRequired", 
                                                "Comments"};
        final String[] aParams = new String[] {Long.toString(lJobID), Long.toString(lEquipID), Long.toString(lItemNo)};
        // The added ItemNo term limits the scan to one checklist item of that equipment.
        final String sSelection = "JobNumber = ? and EquipNumber = ? and ItemNo = ?";
        
        final Cursor records = MBSDBHelper.fetchRecords(cr, 
                                                        DataModule.SystemEquipProdChecklist.Uri,
                                                        aColumns,
                                                        sSelection,
                                                        aParams,
                                                        null);
        
        return getChecklistCompletionInfo(records);
    }
    
    /**
     * A null cursor gives all three flags false. The cursor is closed here, so the caller must not
     * use it afterwards.
     */
    private static ProductChecklist_CompletionInfo getChecklistCompletionInfo(final Cursor records) {
        boolean bErrors = false;
        boolean bWarnings = false;
        boolean bHasChecklist = false;
        if (records != null) {
            records.moveToFirst();

            // Stops once both flags are true; for example rows (checked, text required, no
            // comment) then (unchecked, no comment) set errors on the first and warnings on the
            // second, and no later row is read.
            while (!records.isAfterLast() && (bErrors == false || bWarnings == false)) {
                // An empty Comments value means no comment; any text, including the N\A mark
                // written by the row adapter, counts as one.
                final boolean bComments = !MBSCursorHelper.getString(records, "Comments").equals("");

                if (bWarnings == false) {
                    // A row with a comment is never a warning, even if unchecked.
                    bWarnings = !MBSCursorHelper.getBoolean(records, "Checked") && !bComments;
                }

                if (bErrors == false) {
                    // Errors if a text item is required, but no comment has been entered
                    bErrors = MBSCursorHelper.getBoolean(records, "TextRequired") && !bComments;
                }
                
                records.moveToNext();
                // Set on each pass, so it is true exactly when at least one row was read; an empty
                // cursor is after-last at once and leaves it false.
                bHasChecklist = true;
            }
            records.close();
        }
        
        return new ProductChecklist_CompletionInfo(bErrors, bWarnings, bHasChecklist);
    }
    
    public static int getEquipmentChecklistIcon(final long lJobID, final long lEquipID, ContentResolver cr){
        
        ProductChecklist_CompletionInfo info = getChecklistCompletionInfo(lJobID, lEquipID, cr);
        
        // Missing rows beat errors and errors beat warnings, so a checklist with both errors and
        // warnings shows the error icon.
        return !info.hasChecklist() ? NO_CHECKLIST
                : info.hasErrors() ? ICON_ERRORS
                : info.hasWarnings() ? ICON_WARNINGS
                : ICON_COMPLETED;
    }
    
    public static int getEquipmentChecklistIcon(final long lJobID, 
                                                final long lEquipID, 
                                                final long lItemNo,
                                                ContentResolver cr){
        
        ProductChecklist_CompletionInfo info = getChecklistCompletionInfo(lJobID, lEquipID, lItemNo, cr);
        
        return !info._bHasChecklist ? NO_CHECKLIST
                : info.hasErrors() ? ICON_ERRORS
                : info.hasWarnings() ? ICON_WARNINGS
                : ICON_COMPLETED;
    }
    
    /**
     * Immutable result of one scan; the flags are set only through the constructor.
     */
    public static class ProductChecklist_CompletionInfo {
        
        private final boolean _bErrors;
        
        private final boolean _bWarnings;
        
        private final boolean _bHasChecklist;

        public ProductChecklist_CompletionInfo(boolean bErrors, boolean bWarnings, boolean bHasChecklist) {
            super();
            _bErrors = bErrors;
            _bWarnings = bWarnings;
            _bHasChecklist = bHasChecklist;
        }

        public boolean hasErrors() {
            return _bErrors;
        }

        public boolean hasWarnings() {
            return _bWarnings;
        }

        public boolean hasChecklist() {
            return _bHasChecklist;
        }
        
    }
}
