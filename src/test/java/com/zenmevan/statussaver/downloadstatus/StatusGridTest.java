/*
 * Drives the status grids through the launcher: seed a status folder, open a screen by its button,
 * take a fragment's RecyclerView and click or long-click its cells. Selecting puts the fragment
 * into an action mode whose title counts the picks and whose menu saves or shares them; saving
 * ends the mode. Other tests cover the helper card shown for an empty or absent folder, and ending
 * the mode by clearing the last pick.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenPhotoActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenVideosActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.gallery.PhotoStatusFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.VideoStatusFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.WappPhotosFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.WappVideosFragment;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class StatusGridTest extends AppHelpers {

    /**
     * Asserts the started intent is a chooser and returns the send intent it wraps, so callers
     * check the action and type of what is shared.
     */
    private static Intent chooserTarget(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void photoGridListsImagesAndSavesAndSharesTheSelection() throws Exception {
        byte[] photo = jpeg();
        // Writes the same image bytes under four names; only the .jpg and .png ones count, so the
        // photo grid reports 2 items.
        for (String name : new String[]{"b.jpg", "a.png", "c.mp4", "note.txt"}) {
            write(StatusFileUtils.whatsAppStatusDir, name, photo);
        }
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        WappPhotosFragment photos = fragment(activity, WappPhotosFragment.class);
        RecyclerView grid = grid(photos, R.id.rvWappPhoto);
        assertEquals(2, grid.getAdapter().getItemCount());

        // On this grid a long click opens the full-screen viewer with the cell's position, 1 here,
        // and the source tag WIF; a plain click selects instead.
        cell(grid, 1).performLongClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigScreenPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("My_Image", -1));
        assertEquals("WIF", viewer.getStringExtra("isFrom"));

        // Cell 0 holds a.png, as the saved file's name shows: the two images appear as a.png then
        // b.jpg, and this save keeps the original file name.
        cell(grid, 0).performClick();
        assertEquals("1 selected", photos.actionMode.getTitle().toString());
        photos.actionMode.getMenu().performIdentifierAction(R.id.toolbar_download, 0);
        // Running the download action ends the action mode, which is why the share step below has
        // to select both cells again.
        assertNull(photos.actionMode);
        assertArrayEquals(photo, Files.readAllBytes(new File(StatusFileUtils.savedDirectory, "a.png").toPath()));

        cell(grid, 0).performClick();
        cell(grid, 1).performClick();
        photos.actionMode.getMenu().performIdentifierAction(R.id.toolbar_share, 0);
        Intent share = chooserTarget(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<?> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
    }

    @Test
    public void videoGridListsVideosAndSavesAndSharesTheSelection() throws Exception {
        File statuses = treeFolder("Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // Of the .mp4 and .jpg written here the video grid lists only the clip, and its bytes are
        // compared again after saving.
        write(statuses, "clip.mp4", video);
        write(statuses, "photo.jpg", jpeg());
        BSActivity activity = openFromLauncher(R.id.btnBusiness);
        VideoStatusFragment videos = fragment(activity, VideoStatusFragment.class);
        RecyclerView grid = grid(videos, R.id.recyclerViewVideo);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The video grids swap the gestures: a click opens the video viewer with the file's path
        // or link, and a long click starts the selection.
        cell(grid, 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigScreenVideosActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("StringIneedVideo").endsWith("clip.mp4"));

        cell(grid, 0).performLongClick();
        assertEquals("1 selected", videos.actionMode.getTitle().toString());
        videos.actionMode.getMenu().performIdentifierAction(R.id.toolbar_download, 0);
        File[] saved = list(pictures("Business Status Saver"));
        assertEquals(1, saved.length);
        assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));

        cell(grid, 0).performLongClick();
        videos.actionMode.getMenu().performIdentifierAction(R.id.toolbar_share, 0);
        Intent share = chooserTarget(shadowOf(activity).getNextStartedActivity());
        assertEquals("video/*", share.getType());
    }

    @Test
    public void anEmptyStatusFolderShowsTheHelperThatLeadsToTheStore() throws Exception {
        // The folder exists but is empty, which must still switch the page to the helper card and
        // hide the grid.
        StatusFileUtils.whatsAppStatusDir.mkdirs();
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        View page = fragment(activity, WappPhotosFragment.class).requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cvHelper).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rvWappPhoto).getVisibility());

        // Nothing is installed for com.whatsapp in this test; the open button reveals the install
        // panel, and its button starts a market link for that package.
        page.findViewById(R.id.open_whats_app).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_install_now).getVisibility());
        page.findViewById(R.id.rel_btn_install).performClick();
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMissingStatusFolderShowsTheHelper() throws Exception {
        // No status folder is created at all here, and the Business photo page shows the same
        // helper, reusing the rvWappPhoto grid id.
        BSActivity activity = openFromLauncher(R.id.btnBusiness);
        View page = fragment(activity, PhotoStatusFragment.class).requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cvHelper).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rvWappPhoto).getVisibility());
    }

    @Test
    public void deselectingTheLastItemEndsTheSelection() throws Exception {
        write(StatusFileUtils.whatsAppStatusDir, "clip.mp4", new byte[]{1});
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        WappVideosFragment videos = fragment(activity, WappVideosFragment.class);
        RecyclerView grid = grid(videos, R.id.recyclerViewVideo);

        // Toggling the only selected cell off ends the action mode and leaves the adapter's
        // selection count at zero.
        cell(grid, 0).performLongClick();
        assertNotNull(videos.actionMode);
        cell(grid, 0).performClick();
        assertNull(videos.actionMode);
        assertEquals(0, videos.adapter.getSelectedCount());
    }
}
