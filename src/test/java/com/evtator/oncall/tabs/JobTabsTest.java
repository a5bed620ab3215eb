package com.evtator.oncall.tabs;

import static com.evtator.oncall.JobScreenHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.DataModule.JobState;
import com.evtator.oncall.R;
import com.evtator.oncall.tabs.checklist.CheckList;
import com.evtator.oncall.tabs.checklist.Checklist_ExtraDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JobTabsTest {

    private StandInServer _server;
    private long _lRow;

    @Before
    public void loadJobOnSite() throws Exception {
        _server = sync();
        _lRow = jobRow(JOB_1001);
        setState(_lRow, JobState.OnSite);
    }

    @After
    public void stopServer() throws Exception {
        _server.stop();
    }

    @Test
    public void systemChecklistTickAndTextAreWrittenToJobChecklist() {
        CheckList check = openViewJob(_lRow).tab("Check");
        ListView list = ((MBSListView) check.findViewById(R.id.lstCheck)).getListView();
        await("system checklist rows", () -> list.getCount() == 3);

        View first = row(check, list, 0);
        assertEquals("Standby batteries tested", ((TextView) first.findViewById(R.id.lblCheckText)).getText().toString());
        first.findViewById(R.id.chkChecked).performClick();
        assertEquals("1", checklist("S01", "Checked"));
        assertNotEquals("0", checklist("S01", "DateChecked"));

        clickRow(check, list, 2);
        ActivityController<Checklist_ExtraDetails> details = startNext(Checklist_ExtraDetails.class);
        CheckBox checked = details.get().findViewById(R.id.chkChecked);
        await("checklist row loaded", () -> checked.getText().toString().equals("Log book completed and signed"));
        ((TextView) details.get().findViewById(R.id.edtRemarks)).setText("Signed by Helen Ward");
        details.pause();
        assertEquals("Signed by Helen Ward", checklist("S03", "Text"));
    }

    private String checklist(String strCode, String strColumn) {
        return value(DataModule.JobChecklist.Uri, strColumn, "JobNumber = ? AND CheckListCode = ?", _lRow, strCode);
    }
}
