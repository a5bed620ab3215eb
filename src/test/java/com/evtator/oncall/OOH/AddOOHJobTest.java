/*
 * Drives the out-of-hours job screen under Robolectric: it filters on site S1003, waits for the
 * system and reason spinners to fill, then picks system 1, reason CR3, a description and an
 * equipment entry, and saves. It then checks that one PDAGENCALL transaction is queued for a job
 * whose call number is still -1. After a sync it checks the fields that were sent and that the
 * same row now carries call 1004/1.
 */
package com.evtator.oncall.OOH;

import static com.evtator.oncall.AppHost.REAL_SPINNER_SELECTION;
import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.click;
import static com.evtator.oncall.AppHost.column;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.layout;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.sync;
import static com.evtator.oncall.AppHost.value;
import static com.evtator.oncall.JobScreenHost.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.R;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddOOHJobTest {

    @Test
    public void outOfHoursJobIsQueuedAndRenumberedByTheServersCall() throws Exception {
        UpdatesRecievedApi api = startAndSync();
        // Set before the activity is built, so the property is already in place for the whole
        // screen's lifetime.
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        AddOOHJob screen = Robolectric.buildActivity(AddOOHJob.class).setup().get();

        ((EditText) screen.findViewById(R.id.edtSiteID)).setText("S1003");
        click(screen, "Filter");
        MBSReferenceSpinner systems = screen.findViewById(R.id.spnSystem);
        MBSReferenceSpinner reasons = screen.findViewById(R.id.spnReason);
        // The spinners fill in the background after the filter, so the test polls until they hold
        // the 2 systems and 4 reasons expected for S1003.
        await("systems and reasons of S1003", () -> systems.getCount() == 2 && reasons.getCount() == 4);
        settle(screen);
        systems.setSelectionByCode("1");
        reasons.setSelectionByCode("CR3");
        // Lays out and drains the looper so that selection listeners on both spinners run before
        // the description and equipment steps.
        layout(screen);
        idle();
        ((EditText) screen.findViewById(R.id.edtJobDesc)).setText("Sounders going off, no fire.");
        click(screen, "Get Equipment");
        Spinner equipment = screen.findViewById(R.id.spnEquipment);
        await("equipment of system 1", () -> equipment.getVisibility() == View.VISIBLE);
        // The equipment list appears only after its fetch finishes; position 1 is expected to be
        // sent as EQUIPMENT_NO 2.
        equipment.setSelection(1);
        click(screen, "Save");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new job carries CallNumber -1 until the sync assigns its real number.
        String strUid = value("select UID from Jobs where CallNumber = -1 and State = 1 and SiteID = 'S1003'");
        assertEquals(Arrays.asList("PDAGENCALL"), column("select DataType from MobileTransactions"));

        assertEquals(Arrays.asList(), sync(api));

        JSONObject sent = journal("PDAGENCALL").get(0);
        // The fields are joined into one string so that a single assertion compares them all.
        assertEquals(strUid + " S1003 1 CR3 2 Sounders going off, no fire.", sent.optString("UID") + " " + sent.optString("SITEID")
                + " " + sent.optString("SYSTEMNO") + " " + sent.optString("REASONFORCALL") + " " + sent.optString("EQUIPMENT_NO")
                + " " + sent.optString("JOBDESC"));
        assertEquals("1004/1", value("select CallNumber || '/' || CallActionNumber from Jobs where UID = ?", strUid));
        // Confirms the job was renumbered in place and not copied to a new row.
        assertEquals("1", value("select count(*) from Jobs where UID = ?", strUid));
    }
}
