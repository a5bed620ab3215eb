/*
 * Starts the app under Robolectric and checks two effects of opening SplashScreen. Its layout is
 * shown with the title text. Files under the OnCall folder inside the shared external MBS folder
 * are moved into the app's base path, and other entries in that shared folder are left where they
 * are.
 */
package com.evtator.oncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndSplashScreenShowsItsLayout() {
        // Robolectric creates the application before the test body runs, so the font must already
        // be loaded by application startup rather than by SplashScreen.
        assertNotNull("title font from assets", GlobalApplication.getTitleFont());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The first child under the content frame is expected to be the title TextView.
        assertEquals("OnCall", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void startMovesTheOldFilesAndKeepsTheRestOfTheSharedFolder() throws Exception {
        File oldBase = new File(Environment.getExternalStorageDirectory(), "MBS");
        File oldFile = new File(oldBase, "OnCall/12/photo.jpg");
        File otherFile = new File(oldBase, "OtherApp/data.txt");
        oldFile.getParentFile().mkdirs();
        otherFile.getParentFile().mkdirs();
        Files.write(oldFile.toPath(), new byte[] {1, 2, 3});
        Files.write(otherFile.toPath(), new byte[] {4});

        // The move is not finished when setup returns, so the test polls until the old OnCall
        // folder is gone.
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppHost.await("the old files to move", () -> !new File(oldBase, "OnCall").exists());

        // The file keeps its path below OnCall, here 12/photo.jpg, but under the new base path.
        assertTrue(new File(DataModule.getBasePath(AppHost.context()), "12/photo.jpg").exists());
        assertTrue("another app's file in the shared folder is kept", otherFile.exists());
    }
}
