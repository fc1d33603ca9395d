/*
 * Tests the full-screen photo and video viewers and the player they open. Each viewer is started
 * either from a grid click, reusing the intent the grid launched, or from a hand-built intent
 * whose source tag (such as GBIF, WVID, BVID or GBVID) picks the folder to read, the folder to
 * save into and the package to repost to. The tests then press the download, share, repost and
 * play buttons and read back saved files, started intents and toasts.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenPhotoActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenVideosActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.PlayNowVideoActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.gallery.PhotoStatusFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.WappPhotosFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.WappVideosFragment;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ViewerTest extends AppHelpers {

    /**
     * The viewer's pager adapter may not be set when start returns, so this waits until it is
     * before callers read its count or current page.
     */
    private static BigScreenPhotoActivity openPhotoViewer(Intent intent) throws InterruptedException {
        BigScreenPhotoActivity viewer = start(BigScreenPhotoActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        return viewer;
    }

    @Test
    public void photoViewerPagesOverTheStatusesAndSavesSharesAndReposts() throws Exception {
        File statuses = treeFolder("Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        write(statuses, "a.jpg", jpeg());
        write(statuses, "b.jpg", jpeg());
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        // Long-clicking cell 1 of two photos opens the viewer on the second page: count 2, current
        // item 1.
        cell(grid(fragment(activity, WappPhotosFragment.class), R.id.rvWappPhoto), 1).performLongClick();

        BigScreenPhotoActivity viewer = openPhotoViewer(shadowOf(activity).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.download).performClick();
        // A photo from this folder is saved under Whatsapp Status Saver in pictures, and isOpen
        // must report false for the copy afterwards.
        File[] saved = list(pictures("Whatsapp Status Saver"));
        assertEquals(1, saved.length);
        assertFalse(isOpen(saved[0]));

        viewer.findViewById(R.id.share).performClick();
        // Photo share and repost go through a chooser, so the send intent is read from
        // EXTRA_INTENT; the repost one is addressed to the com.whatsapp package.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        viewer.findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", repost.getPackage());
    }

    @Test
    public void videoViewerSavesSharesRepostsAndPlays() throws Exception {
        File statuses = treeFolder("Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        write(statuses, "clip.mp4", video);
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        cell(grid(fragment(activity, WappVideosFragment.class), R.id.recyclerViewVideo), 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The value the grid passed to the viewer; the share, repost and play intents below must
        // carry exactly this path or its parsed URI.
        String path = intent.getStringExtra("StringIneedVideo");

        BigScreenVideosActivity viewer = start(BigScreenVideosActivity.class, intent);
        viewer.findViewById(R.id.download).performClick();
        // Video saves go under WhatsApp Status Saver in pictures and keep the bytes unchanged.
        File[] saved = list(pictures("WhatsApp Status Saver"));
        assertEquals(1, saved.length);
        assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));

        viewer.findViewById(R.id.share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Uri.parse(path), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        viewer.findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("video/*", repost.getType());

        viewer.findViewById(R.id.play).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PlayNowVideoActivity.class.getName(), play.getComponent().getClassName());
        // The play button hands the same path to the player under the videoFull extra.
        assertEquals(path, play.getStringExtra("videoFull"));

        // A status from the older folder is a file path, which goes out through the FileProvider
        File older = write(StatusFileUtils.whatsAppStatusDir, "older.mp4", video);
        // Built by hand with the WVID tag and an absolute path; share and repost must both carry
        // providerUri of that file rather than the raw path.
        BigScreenVideosActivity olderViewer = start(BigScreenVideosActivity.class, new Intent(launcher, BigScreenVideosActivity.class)
                .putExtra("isFromVid", "WVID").putExtra("StringIneedVideo", older.getAbsolutePath()));
        olderViewer.findViewById(R.id.share).performClick();
        assertEquals(providerUri(older), shadowOf(olderViewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        olderViewer.findViewById(R.id.repost).performClick();
        assertEquals(providerUri(older), shadowOf(olderViewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playerPlaysTheVideoAndClosesAtTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayNowVideoActivity.class).putExtra("videoFull", "file:///statuses/clip.mp4");
        PlayNowVideoActivity player = start(PlayNowVideoActivity.class, intent);
        VideoView video = player.findViewById(R.id.play_video);
        assertEquals("file:///statuses/clip.mp4", shadowOf(video).getVideoURIString());
        // Firing the VideoView's prepared listener by hand shows playback starts once prepared,
        // and firing the completion listener shows the activity finishes when the clip ends.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theSourceTagChoosesTheFolderAndTheApp() throws Exception {
        install("com.gbwhatsapp");
        install("com.whatsapp.w4b");
        write(StatusFileUtils.gbWhatsAppStatusDir, "g.jpg", jpeg());
        // GBIF with My_Gb_Image 0 reads the GB folder's first image; its download goes to the
        // alternate save folder with a success toast, and repost targets com.gbwhatsapp.
        Intent intent = new Intent(launcher, BigScreenPhotoActivity.class).putExtra("isFrom", "GBIF").putExtra("My_Gb_Image", 0);
        BigScreenPhotoActivity viewer = openPhotoViewer(intent);
        viewer.findViewById(R.id.download).performClick();
        assertEquals(1, list(new File(StatusFileUtils.alternateSaveDirectory)).length);
        assertEquals("Successfully Downloaded", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.repost).performClick();
        assertEquals("com.gbwhatsapp", shadowOf(viewer).getNextStartedActivity().getPackage());

        write(treeFolder("WhatsApp Business/Media/.Statuses"), "clip.mp4", new byte[]{7});
        // Builds a document URI inside the Business tree for the written clip; the BVID tag saves
        // it to Business Status Saver and reposts this same URI to com.whatsapp.w4b.
        String link = DocumentsContract.buildDocumentUriUsingTree(StatusScreensTest.BUSINESS_TREE, "primary:WhatsApp Business/Media/.Statuses/clip.mp4").toString();
        BigScreenVideosActivity business = start(BigScreenVideosActivity.class, new Intent(launcher, BigScreenVideosActivity.class)
                .putExtra("isFromVid", "BVID").putExtra("StringIneedVideo", link));
        business.findViewById(R.id.download).performClick();
        assertEquals(1, list(pictures("Business Status Saver")).length);
        business.findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(business).getNextStartedActivity();
        assertEquals("com.whatsapp.w4b", repost.getPackage());
        assertEquals(Uri.parse(link), repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // A GB video that cannot be copied is not reported as downloaded
        BigScreenVideosActivity gb = start(BigScreenVideosActivity.class, new Intent(launcher, BigScreenVideosActivity.class)
                .putExtra("isFromVid", "GBVID").putExtra("StringIneedVideo", link));
        // Counting toasts before and after the click shows no toast at all, and the alternate
        // folder still holds only the photo saved earlier in this test.
        int toasts = ShadowToast.shownToastCount();
        gb.findViewById(R.id.download).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, list(new File(StatusFileUtils.alternateSaveDirectory)).length);
    }

    @Test
    public void businessPhotosSavedThroughTheMediaStoreAreClosed() throws Exception {
        write(treeFolder("Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses"), "b.jpg", jpeg());
        BSActivity business = openFromLauncher(R.id.btnBusiness);
        PhotoStatusFragment businessPhotos = fragment(business, PhotoStatusFragment.class);
        RecyclerView grid = grid(businessPhotos, R.id.rvWappPhoto);
        // On the Business photo grid a long click starts selection and a plain click opens the
        // viewer, the reverse of the main app's photo grid.
        cell(grid, 0).performLongClick();
        businessPhotos.actionMode.getMenu().performIdentifierAction(R.id.toolbar_download, 0);
        cell(grid, 0).performClick();
        // The same photo is saved once through the action mode and once from the viewer, giving
        // two files, and isOpen must report false for both.
        openPhotoViewer(shadowOf(business).getNextStartedActivity()).findViewById(R.id.download).performClick();

        File[] saved = list(pictures("Business Status Saver"));
        assertEquals(2, saved.length);
        assertFalse(isOpen(saved[0]));
        assertFalse(isOpen(saved[1]));
    }

    @Test
    public void aMissingGbFolderOnlyTellsSo() throws Exception {
        // Started without openPhotoViewer because here the pager adapter must stay null; with no
        // GB folder the viewer only shows a toast.
        BigScreenPhotoActivity viewer = start(BigScreenPhotoActivity.class,
                new Intent(launcher, BigScreenPhotoActivity.class).putExtra("isFrom", "GBIF"));
        assertEquals("Cant find WhatsApp Dir", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter());
    }
}
