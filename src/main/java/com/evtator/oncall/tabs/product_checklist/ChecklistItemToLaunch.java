package com.evtator.oncall.tabs.product_checklist;

import java.io.Serializable;

/**
 * Helper class used to launch an individual checklist item (sub-screen) 
 * from the Products list screen.  Hence, a switch record operation must be 
 * performed on startup 
 */
public class ChecklistItemToLaunch implements Serializable {
    
    /**
     * Instances travel as a Serializable Intent extra (DETAIL_TO_LAUNCH), so the stored form must
     * stay readable when the fields change.
     */
    private static final long serialVersionUID = 1L;
    
    private final long _lEquipID;
    
    private final long _lItemID;
    
    private final long _lItemNo;

    /**
     * ProductChecklistTab uses the item number to switch the checklist and the item ID to open the
     * detail record. It does not read the equipment ID.
     */
    public ChecklistItemToLaunch(long lEquipID, long lItemID, long lItemNo) {
        super();
        _lEquipID = lEquipID;
        _lItemID = lItemID;
        _lItemNo = lItemNo;
    }

    /**
     * @return the lEquipID
     */
    public long getEquipID() {
        return _lEquipID;
    }

    /**
     * @return the lItemID
     */
    public long getItemID() {
        return _lItemID;
    }

    /**
     * @return the lItemNo
     */
    public long getItemNo() {
        return _lItemNo;
    }
    
}
