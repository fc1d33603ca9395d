/*
 * Checks the launcher that AppHelpers starts: the three save folders, the storage permission
 * request, and the flags and screen each button sets up.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.WhatsWeb.WhatsWebActivity;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

public class LauncherTest extends AppHelpers {

    @Test
    public void setsTheFoldersAndFlagsAndOpensEachScreen() throws Exception {
        // These compare against a path joined with /, so they match StartActivity's File.separator
        // join only where the separator is /.
        assertEquals(StatusConstants.appFolder + "/WhatsApp", StatusFileUtils.savedDirectory);
        assertEquals(StatusConstants.appFolder + "/Business", StatusFileUtils.defaultDirectory);
        assertEquals(StatusConstants.appFolder + "/GB", StatusFileUtils.alternateSaveDirectory);
        assertTrue(Arrays.asList(Shadows.shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // These flag values come from StartActivity's Build.VERSION.SDK_INT check and hold only
        // when the test SDK level is 29 or above. Each tap overwrites both flags, so the order of
        // the taps matters.
        assertTrue(openFromLauncher(R.id.btnWhatsApp) instanceof WappActivity);
        assertTrue(StatusConstants.downloadsEnabled);
        assertFalse(StatusConstants.statusesLoaded);

        assertTrue(openFromLauncher(R.id.btnBusiness) instanceof BSActivity);
        assertFalse(StatusConstants.downloadsEnabled);
        assertTrue(StatusConstants.statusesLoaded);

        assertTrue(openFromLauncher(R.id.btnWeb) instanceof WhatsWebActivity);
    }
}
