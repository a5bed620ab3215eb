package com.evtator.oncall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Does the host's part that Android does on a device and Robolectric does not: creates
 * UpdateService and hands its binder to the app's own binding, and follows the launcher activity
 * to the screen it opens.
 */
public class AppHost extends GlobalApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Robolectric runs every test with this application (src/test/resources/robolectric.properties)
     * and calls this after each: a device starts each run in a new process, but here the static
     * fields stay, holding the database helper and the file provider's roots made for this test's
     * data folder, so they are dropped for the next test.
     */
    @Override
    public void afterTest(Method method) {
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "_instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Creates UpdateService as the system would for GlobalApplication's bindService and returns the bound API. */
    public static UpdatesRecievedApi bindUpdateService() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(app, UpdateService.class).setAction(UpdateService.class.getName());
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, UpdateService.class), binder);
        }
        return app.getUpdateServiceAPI();
    }

    /**
     * Starts the launcher activity SplashScreen with the given splash time, waits until it starts
     * the next screen, and creates that screen.
     */
    public static Activity startApp(int iSplashTime) throws InterruptedException {
        Intent splashIntent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra(SplashScreen.ExtraFields.SPLASH_TIME, iSplashTime);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
        Intent next = null;
        for (int i = 0; next == null && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        if (next == null) throw new IllegalStateException("SplashScreen opened no screen");
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
