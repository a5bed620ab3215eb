/*
 * Forwards changes to the equipment product checklist data to a callback. The constructor
 * registers for that Uri only, not its descendants, and each notification calls the callback's
 * onChange.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.evtator.oncall.DataModule;

public class EquipChecklistObserver extends ContentObserver {

    private final IEquipChecklistObserver _callback;

    public interface IEquipChecklistObserver {
        public void onChange();
    }

    public EquipChecklistObserver(ContentResolver cr, IEquipChecklistObserver callback) {
        // new Handler() binds to the constructing thread's Looper, so notifications are delivered
        // there and the constructor needs a thread that has one.
        super(new Handler());
        _callback = callback;
        cr.registerContentObserver(DataModule.SystemEquipProdChecklist.Uri, false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        _callback.onChange();
    }
}
