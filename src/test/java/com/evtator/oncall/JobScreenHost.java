package com.evtator.oncall;

import static com.evtator.oncall.AppHost.activityClass;
import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.context;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.resolver;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the job screen tests: puts a synced job in a state as the main screen
 * would, opens ViewJob and its tabs, and waits for their loaders, which run on background threads.
 */
public final class JobScreenHost {

    public static final long JOB_1001 = 1001;
    public static final long CALLOUT = -2;

    private JobScreenHost() {
    }

    /** The row of a job by call number (action 1), or of the call-out. */
    public static long jobRow(long lCallNo) {
        ContentValues values = new ContentValues();
        values.put("CallNumber", lCallNo);
        values.put("CallActionNumber", lCallNo == CALLOUT ? CALLOUT : 1);
        return MBSDBHelper.getRowID(resolver(), DataModule.Jobs.Uri, values);
    }

    public static void setState(long lRowID, int iState) {
        new JobDBItem(context(), lRowID).updateJobState(iState);
    }

    /**
     * ViewJob as MainForm opens it for a tapped job row, showing its first tab; its spinners and
     * those of the screens it starts select as on a device from here on.
     */
    public static JobView openViewJob(long lRowID) {
        System.setProperty(AppHost.REAL_SPINNER_SELECTION, "true");
        return new JobView(Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(context(), lRowID, null)).setup());
    }

    /**
     * ViewJob with its tab activities. Robolectric's TabHost and TabActivity shadows record the
     * tabs ViewJob adds but start none of them, so this plays the part of the tab host's
     * LocalActivityManager: a tab's activity is built from the intent ViewJob gave its tab, the
     * tab left is paused, a tab shown again is resumed, and closing destroys them all.
     */
    public static final class JobView {
        public final ViewJob viewJob;
        private final ActivityController<ViewJob> _controller;
        private final Map<String, ActivityController<? extends Activity>> _tabs = new HashMap<>();
        private ActivityController<? extends Activity> _current;

        JobView(ActivityController<ViewJob> controller) {
            _controller = controller;
            viewJob = controller.get();
            tab(viewJob.getTabHost().getCurrentTabTag());
        }

        /** The tags of the tabs ViewJob added, in order. */
        public List<String> tags() {
            List<String> tags = new ArrayList<>();
            List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(viewJob.getTabHost()), "tabSpecs");
            for (TabHost.TabSpec spec : specs) tags.add(spec.getTag());
            return tags;
        }

        private Intent intentOf(String strTag) {
            return shadowOf(shadowOf(viewJob.getTabHost()).getSpecByTag(strTag)).getContentAsIntent();
        }

        @SuppressWarnings("unchecked")
        public <T extends Activity> T tab(String strTag) {
            ActivityController<? extends Activity> controller = _tabs.get(strTag);
            if (_current != null && _current != controller) {
                settle(_current.get());
                _current.pause();
            }
            if (controller == null) {
                Intent intent = intentOf(strTag);
                controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
                _tabs.put(strTag, controller);
            } else if (_current != controller) {
                controller.resume();
            }
            _current = controller;
            shadowOf(viewJob).setCurrentActivity(controller.get());
            viewJob.getTabHost().setCurrentTabByTag(strTag);
            idle();
            return (T) controller.get();
        }

        /** Leaves the screen: pauses the tab shown, then destroys the tabs and ViewJob. */
        public void close() {
            if (_current != null) _current.pause();
            for (ActivityController<? extends Activity> controller : _tabs.values()) controller.stop().destroy();
            _controller.pause().stop().destroy();
            idle();
        }
    }

    /** Waits until the loaders of a screen have delivered, as a user waits for the screen to fill. */
    public static void settle(Activity activity) {
        if (activity instanceof FragmentActivity) {
            await("loaders of " + activity.getClass().getSimpleName(), () -> !LoaderManager.getInstance((FragmentActivity) activity).hasRunningLoaders());
        }
    }

    public static String jobString(long lRowID, String strColumn) {
        return new JobDBItem(context(), lRowID).getStringField(strColumn);
    }
}
