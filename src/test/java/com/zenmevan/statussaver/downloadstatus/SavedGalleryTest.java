/*
 * Exercises the saved-status screens under Robolectric. Each test writes files into a Pictures
 * folder under the shared test storage, opens a screen from the launcher or directly by intent,
 * and checks the grid, the intents started and the files left on disk. savedGrid switches to the
 * Saved tab while holding back AsyncTask work, so the fragment is on screen before its load runs,
 * then waits for the grid's adapter. Viewers started through openSaved are driven by their share,
 * repost, play and delete buttons, and confirm accepts their appcompat confirm dialogs.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.ImagesGalleryActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.PlayNowVideoActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.VideoGalleryActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.gallery.SavedGalleryFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.SavedGalleryFragment2;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedGalleryTest extends AppHelpers {

    /** Opens the saved tab and checks that it lists the folder once, with the given count of files. */
    private static RecyclerView savedGrid(androidx.fragment.app.FragmentActivity activity, Class<? extends androidx.fragment.app.Fragment> tab, int count) throws InterruptedException {
        // On a device a worker thread runs the AsyncTask work after the tab has opened
        List<Runnable> held = new ArrayList<>();
        // Work is queued instead of run, so moving to index 2, the Saved tab, creates the fragment
        // before its load runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((ViewPager) activity.findViewById(R.id.viewpager_wapp)).setCurrentItem(2);
        idle();
        // The executor goes back to running work at once, as AppHelpers set it, and then the held
        // loads run in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        RecyclerView grid = grid(fragment(activity, tab), R.id.savedRecyclerView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(count, grid.getAdapter().getItemCount());
        return grid;
    }

    private static <T extends android.app.Activity> T openSaved(Class<T> viewer, Intent intent) throws InterruptedException {
        T activity = start(viewer, intent);
        // Only the image viewer is waited on for its pager adapter; the video viewer is used as
        // soon as it starts.
        if (activity instanceof ImagesGalleryActivity) {
            ViewPager pager = activity.findViewById(R.id.view_pager);
            waitFor(() -> pager.getAdapter() != null);
        }
        return activity;
    }

    /** Taps the positive button of the confirm dialog that the app's own AlertDialog shows. */
    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work on the main looper finish before the test checks files.
        idle();
    }

    @Test
    public void savedGalleryOpensTheViewersAndDeletesAfterConfirming() throws Exception {
        // Pictures/Whatsapp Status Saver is the folder the WhatsApp Saved tab lists; the test
        // expects the video at position 0 and the image at 1.
        File saved = pictures("Whatsapp Status Saver");
        write(saved, "clip.mp4", new byte[]{1});
        File image = write(saved, "image.jpg", jpeg());
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        RecyclerView grid = savedGrid(activity, SavedGalleryFragment2.class, 2);

        // A video cell opens VideoGalleryActivity with the file path in save_video. An image cell
        // opens ImagesGalleryActivity with saveExtra WSave and its grid position as StringPos.
        cell(grid, 0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGalleryActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("save_video").endsWith("clip.mp4"));
        cell(grid, 1).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesGalleryActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("WSave", photo.getStringExtra("saveExtra"));
        assertEquals(1, photo.getIntExtra("StringPos", -1));

        SavedGalleryFragment2 gallery = fragment(activity, SavedGalleryFragment2.class);
        // A long click starts selection mode, and share starts a chooser whose wrapped intent
        // carries the selected files as FileProvider Uris.
        cell(grid, 1).performLongClick();
        assertEquals("1 selected", gallery.actionMode.getTitle().toString());
        gallery.actionMode.getMenu().performIdentifierAction(R.id.toolbar_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Collections.singletonList(providerUri(image)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        cell(grid, 1).performLongClick();
        gallery.actionMode.getMenu().performIdentifierAction(R.id.toolbar_delete, 0);
        // The delete confirm here is a framework AlertDialog, unlike the appcompat one that
        // confirm taps in the viewers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, a further dialog is showing. Idling the looper for a second lets the
        // delayed work run, after which the image is gone and the grid reloads to the one video.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(image.exists());
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void refreshShowsWhatWasJustSaved() throws Exception {
        File saved = pictures("Whatsapp Status Saver");
        write(saved, "a.jpg", jpeg());
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        RecyclerView grid = savedGrid(activity, SavedGalleryFragment2.class, 1);
        // b.jpg is written after the grid has loaded, so only refresh can bring the count from 1
        // to 2.
        write(saved, "b.jpg", jpeg());
        activity.refresh();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void businessGalleryOpensItsOwnFolder() throws Exception {
        // Business Status Saver is the folder that BSActivity's SavedGalleryFragment lists. Its
        // image opens with saveExtra BSave, and the viewer's pager holds just that file.
        write(pictures("Business Status Saver"), "b.jpg", jpeg());
        BSActivity activity = openFromLauncher(R.id.btnBusiness);
        RecyclerView grid = savedGrid(activity, SavedGalleryFragment.class, 1);
        cell(grid, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("BSave", intent.getStringExtra("saveExtra"));
        ImagesGalleryActivity viewer = openSaved(ImagesGalleryActivity.class, intent);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());

        // GBSave makes the viewer read StatusFileUtils.alternateSaveDirectory, which the launcher
        // set; with two files there, the pager counts 2.
        write(new File(StatusFileUtils.alternateSaveDirectory), "g.jpg", jpeg());
        write(new File(StatusFileUtils.alternateSaveDirectory), "h.jpg", jpeg());
        ImagesGalleryActivity gb = openSaved(ImagesGalleryActivity.class, new Intent(launcher, ImagesGalleryActivity.class)
                .putExtra("saveExtra", "GBSave").putExtra("StringPos", 1));
        assertEquals(2, ((ViewPager) gb.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void aMissingSavedFolderShowsNoData() throws Exception {
        // Nothing is written and AppHelpers emptied storage, so the saved folder is missing. The
        // page shows the no-data view, hides the progress bar and never gets an adapter to wait
        // for.
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        ((ViewPager) activity.findViewById(R.id.viewpager_wapp)).setCurrentItem(2);
        idle();
        View page = fragment(activity, SavedGalleryFragment2.class).requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rel_no_Datafound).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void imageViewerSharesRepostsAndDeletes() throws Exception {
        // Installing com.whatsapp puts the repost target on the device.
        install("com.whatsapp");
        File saved = pictures("Whatsapp Status Saver");
        File first = write(saved, "a.jpg", jpeg());
        write(saved, "b.jpg", jpeg());
        File clip = write(saved, "c.mp4", new byte[]{1});
        ImagesGalleryActivity viewer = openSaved(ImagesGalleryActivity.class, new Intent(launcher, ImagesGalleryActivity.class)
                .putExtra("saveExtra", "WSave").putExtra("StringPos", 0));
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The pager holds all three saved files, the video included.
        assertEquals(3, pager.getAdapter().getCount());

        viewer.findViewById(R.id.share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(providerUri(first), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpg", share.getType());
        // Repost sends the same Uri that share used straight to the com.whatsapp package.
        viewer.findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(providerUri(first), repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // A saved video in the same pager goes out as a video
        pager.setCurrentItem(2, false);
        viewer.findViewById(R.id.share).performClick();
        share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(providerUri(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        // Delete removes only the file on the current page, c.mp4, and then closes the viewer.
        viewer.findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(clip.exists());
        assertTrue(first.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoViewerSharesRepostsPlaysAndDeletes() throws Exception {
        install("com.whatsapp");
        File clip = write(pictures("Whatsapp Status Saver"), "clip.mp4", new byte[]{1});
        VideoGalleryActivity viewer = openSaved(VideoGalleryActivity.class, new Intent(launcher, VideoGalleryActivity.class)
                .putExtra("save_video", clip.getAbsolutePath()));

        viewer.findViewById(R.id.share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(providerUri(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());
        // Repost carries the clip's Uri with a video type; play then starts PlayNowVideoActivity
        // with the full path in videoFull.
        viewer.findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals(providerUri(clip), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", repost.getType());
        viewer.findViewById(R.id.play).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PlayNowVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("videoFull"));

        viewer.findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(clip.exists());
        assertTrue(viewer.isFinishing());
    }
}
