/*
 * Supplies the general attachment details layout to the shared attachment details screen.
 */
package com.evtator.oncall.tabs.attachments;

import com.evtator.oncall.R;

public class AttachmentDetails_General extends AttachmentDetails_Static {

    @Override
    public void setContentView() {
        setContentView(R.layout.attachment_details_general);
    }
}
