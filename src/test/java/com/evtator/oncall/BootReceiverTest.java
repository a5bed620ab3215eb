/*
 * Checks that a boot-completed broadcast starts UpdateService only while an app activity is
 * resumed, using BookOnOff as that activity and pausing and resuming it between two broadcasts.
 */
package com.evtator.oncall;

import static com.evtator.oncall.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsUpdateServiceOnlyWhileAnActivityIsVisible() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BookOnOff> screen = Robolectric.buildActivity(BookOnOff.class).setup().pause();
        // Clears the services started during activity setup, so the next check sees only what the
        // broadcast started.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the receiver handles the broadcast before the started-service
        // queue is read.
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        screen.resume();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // The service intent carries the service class name both as its component and as its
        // action.
        assertEquals(UpdateService.class.getName(), started.getAction());
    }
}
