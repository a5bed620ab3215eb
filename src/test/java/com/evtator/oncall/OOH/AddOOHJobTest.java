package com.evtator.oncall.OOH;

import static com.evtator.oncall.SyncHost.journal;
import static com.evtator.oncall.SyncHost.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.AppHost;
import com.evtator.oncall.R;
import com.evtator.oncall.SyncHost;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddOOHJobTest {

    private StandInServer _server;

    @After
    public void stopStandIn() throws Exception {
        if (_server != null) _server.stop();
    }

    @Test
    public void outOfHoursJobIsQueuedAndRenumberedByTheServersCall() throws Exception {
        _server = SyncHost.startStandIn("SECRET1");
        UpdatesRecievedApi api = AppHost.bindUpdateService();
        SyncHost.sync(api);
        AddOOHJob screen = Robolectric.buildActivity(AddOOHJob.class, new Intent(RuntimeEnvironment.getApplication(), AddOOHJob.class)).setup().get();

        ((EditText) screen.findViewById(R.id.edtSiteID)).setText("S1003");
        SyncHost.click(screen, "Filter");
        MBSReferenceSpinner systems = screen.findViewById(R.id.spnSystem);
        MBSReferenceSpinner reasons = screen.findViewById(R.id.spnReason);
        SyncHost.waitFor(() -> systems.getCount() == 2 && reasons.getCount() == 4);
        systems.setSelectionByCode("1");
        reasons.setSelectionByCode("CR3");
        ((EditText) screen.findViewById(R.id.edtJobDesc)).setText("Sounders going off, no fire.");
        SyncHost.click(screen, "Get Equipment");
        Spinner equipment = screen.findViewById(R.id.spnEquipment);
        SyncHost.waitFor(() -> equipment.getVisibility() == View.VISIBLE);
        equipment.setSelection(1);
        SyncHost.click(screen, "Save");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String strUid = value("select UID from Jobs where CallNumber = -1 and State = 1 and SiteID = 'S1003'");
        assertEquals(Arrays.asList("PDAGENCALL"), SyncHost.column("select DataType from MobileTransactions"));

        assertEquals(Arrays.asList(), SyncHost.sync(api));

        JSONObject sent = journal(_server, "PDAGENCALL").get(0);
        assertEquals(strUid + " S1003 1 CR3 2 Sounders going off, no fire.", sent.optString("UID") + " " + sent.optString("SITEID")
                + " " + sent.optString("SYSTEMNO") + " " + sent.optString("REASONFORCALL") + " " + sent.optString("EQUIPMENT_NO")
                + " " + sent.optString("JOBDESC"));
        assertEquals("1004/1", value("select CallNumber || '/' || CallActionNumber from Jobs where UID = ?", strUid));
        assertEquals("1", value("select count(*) from Jobs where UID = ?", strUid));
    }
}
