/*
 * Exercises the static file helpers directly, using the launcher activity from the shared base
 * class as context: copying a status into each of three save folders, sharing lists of URIs
 * through a chooser, and checking and opening two apps by package. Each test first seeds files or
 * package entries, then calls one helper and reads back the directory, the started intent or the
 * boolean result.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class StatusFileUtilsTest extends AppHelpers {

    /**
     * Lists the directory and fails unless it holds exactly one entry, so each caller also shows
     * the save wrote nothing else there.
     */
    private static File only(String directory) {
        File[] files = list(new File(directory));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void savesACopyIntoEachAppsFolder() throws Exception {
        File photo = write(StatusFileUtils.whatsAppStatusDir, "a.jpg", jpeg());
        File video = write(StatusFileUtils.whatsAppStatusDir, "b.mp4", new byte[]{9, 8});
        RelativeLayout layout = new RelativeLayout(launcher);

        // A saved photo gets a new name, IMG_ then eight digits, an underscore and six digits,
        // keeping its .jpg extension, and its bytes match the source exactly.
        StatusFileUtils.saveToSavedDirectory(new StatusItem(photo, photo.getName(), photo.getPath()), launcher, layout);
        File saved = only(StatusFileUtils.savedDirectory);
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));

        // Videos take the VID_ prefix and keep .mp4; the bytes 9, 8 written above reappear
        // unchanged in the alternate folder copy below.
        StatusFileUtils.saveToDefaultDirectory(new StatusItem(video, video.getName(), video.getPath()), launcher, layout);
        assertTrue(only(StatusFileUtils.defaultDirectory).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));

        StatusFileUtils.saveToAlternateDirectory(new StatusItem(video, video.getName(), video.getPath()), launcher, layout);
        assertArrayEquals(new byte[]{9, 8}, Files.readAllBytes(only(StatusFileUtils.alternateSaveDirectory).toPath()));
    }

    @Test
    public void aSecondSaveInTheSameSecondKeepsTheFirst() throws Exception {
        File photo = write(StatusFileUtils.whatsAppStatusDir, "a.jpg", jpeg());
        StatusItem item = new StatusItem(photo, photo.getName(), photo.getPath());
        RelativeLayout layout = new RelativeLayout(launcher);
        // Saving the same item twice in a row leaves two entries, so the second copy does not
        // replace the first.
        StatusFileUtils.saveToSavedDirectory(item, launcher, layout);
        StatusFileUtils.saveToSavedDirectory(item, launcher, layout);
        assertEquals(2, list(new File(StatusFileUtils.savedDirectory)).length);
    }

    @Test
    public void sharesImagesAndVideosThroughAChooser() {
        StatusFileUtils.shareImages(Arrays.asList("content://statuses/a.jpg", "content://statuses/b.png"), launcher);
        // The started activity is a chooser; the real send intent is pulled out of its
        // EXTRA_INTENT.
        Intent images = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        // The image type is image/jpg even though the second URI ends in .png, and the streams
        // keep the order of the input list.
        assertEquals("image/jpg", images.getType());
        assertEquals(Arrays.asList(Uri.parse("content://statuses/a.jpg"), Uri.parse("content://statuses/b.png")),
                images.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        StatusFileUtils.shareVideos(Arrays.asList("content://statuses/c.mp4"), launcher);
        Intent videos = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", videos.getType());
    }

    @Test
    public void opensWhatsAppAndBusinessOnlyOnceInstalled() {
        assertFalse(StatusFileUtils.isAppInstalled("com.whatsapp", launcher));
        ShadowPackageManager packages = shadowOf(launcher.getPackageManager());
        for (String packageName : new String[]{"com.whatsapp", "com.whatsapp.w4b"}) {
            ComponentName home = new ComponentName(packageName, packageName + ".Main");
            // Registers a main launcher activity named <package>.Main for each package, so the
            // shadow package manager reports both apps present and the opened component can be
            // checked by package.
            packages.addActivityIfNotPresent(home);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(home, filter);
        }
        assertTrue(StatusFileUtils.isAppInstalled("com.whatsapp", launcher));

        StatusFileUtils.openWhatsApp(launcher);
        assertEquals("com.whatsapp", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        StatusFileUtils.openWhatsAppBusiness(launcher);
        assertEquals("com.whatsapp.w4b", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }
}
