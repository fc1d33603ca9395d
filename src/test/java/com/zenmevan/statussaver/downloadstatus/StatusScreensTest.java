/*
 * Checks the two app screens opened from the launcher: their tab titles, the permission dialog
 * that leads to the system folder picker, and what a granted folder changes. grantFolder taps
 * Allow, expects an open-document-tree request and answers it with a chosen tree URI; the screen
 * then records that URI in StatusConstants and a flag in PermissionPrefs only when it is the
 * statuses folder. Leaving the Business screen clears the shared download and loaded flags, and a
 * later main-app screen still lists its own folder.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.settings.PermissionPrefs;
import com.zenmevan.statussaver.downloadstatus.gallery.WappVideosFragment;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

public class StatusScreensTest extends AppHelpers {
    /**
     * Document tree URIs in the external storage provider's form; the path after primary%3A is the
     * encoded folder each screen is expected to accept.
     */
    private static final Uri WHATSAPP_TREE = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
    static final Uri BUSINESS_TREE = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AWhatsApp Business%2FMedia%2F.Statuses");

    /** The device's primary storage, which BSActivity asks for its folder picker. */
    private static void addPrimaryVolume() {
        StorageManager storageManager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    /** Opens the Business screen on a device with WhatsApp Business and a primary storage volume. */
    private BSActivity openBusinessScreen() throws ClassNotFoundException {
        install("com.whatsapp.w4b");
        addPrimaryVolume();
        return openFromLauncher(R.id.btnBusiness);
    }

    private static String[] tabs(Activity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tablayout);
        // Arrays.toString of this array gives the bracketed, comma-separated form compared in the
        // tests, such as [Images, Videos, Saved].
        String[] texts = new String[tabLayout.getTabCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(tabLayout.getTabAt(i).getText());
        }
        return texts;
    }

    /** Taps Allow in the permission dialog and answers the folder picker with the given folder. */
    private static Intent grantFolder(Activity activity, Uri folder) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonAllow).performClick();
        // The Allow click must have issued a request for a result; answering it with RESULT_OK and
        // the folder as data is what hands the grant to the activity.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        // Returned so a caller can check the extras the picker was started with, such as its
        // initial folder.
        return picker.intent;
    }

    @Test
    public void whatsAppScreenShowsThreeTabsAndTakesTheFolderGrant() throws Exception {
        install("com.whatsapp");
        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        assertEquals("[Images, Videos, Saved]", java.util.Arrays.toString(tabs(activity)));

        grantFolder(activity, WHATSAPP_TREE);
        assertEquals(WHATSAPP_TREE, StatusConstants.whatsAppTreeUri);
        assertTrue(new PermissionPrefs(activity).getWappPermission());

        // The back control on this screen finishes the activity.
        activity.findViewById(R.id.relGoBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void businessScreenShowsThreeTabsAndTakesTheFolderGrant() throws Exception {
        BSActivity activity = openBusinessScreen();
        assertEquals("[Images, Videos, Gallery]", java.util.Arrays.toString(tabs(activity)));

        Intent picker = grantFolder(activity, BUSINESS_TREE);
        // Without the Android/media folder the picker opens the Business app's older folder
        assertTrue(picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString().endsWith("primary%3AWhatsApp Business%2FMedia%2F.Statuses"));
        assertEquals(BUSINESS_TREE, StatusConstants.businessTreeUri);
        assertTrue(new PermissionPrefs(activity).getBwPermission());

        // Going back from the Business screen also resets both shared flags to false before
        // finishing.
        activity.onBackPressed();
        assertFalse(StatusConstants.downloadsEnabled);
        assertFalse(StatusConstants.statusesLoaded);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFolderOtherThanTheStatusesIsNotRecorded() throws Exception {
        BSActivity activity = openBusinessScreen();
        // A Download tree is not the statuses folder, so neither the tree URI nor the permission
        // flag is stored.
        grantFolder(activity, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload"));
        assertEquals(null, StatusConstants.businessTreeUri);
        assertFalse(new PermissionPrefs(activity).getBwPermission());
    }

    @Test
    public void whatsAppVideosTabListsTheWhatsAppFolderAfterABusinessGrant() throws Exception {
        // The main app's folder gets whatsapp.mp4 and, after the Business grant and exit, the
        // Business folder gets business.mp4; the main videos tab must list one item and clicking
        // it must open whatsapp.mp4, so the Business grant does not redirect that tab.
        write(treeFolder("Android/media/com.whatsapp/WhatsApp/Media/.Statuses"), "whatsapp.mp4", new byte[]{1});
        BSActivity business = openBusinessScreen();
        grantFolder(business, BUSINESS_TREE);
        business.onBackPressed();
        write(treeFolder("WhatsApp Business/Media/.Statuses"), "business.mp4", new byte[]{2});

        WappActivity activity = openFromLauncher(R.id.btnWhatsApp);
        RecyclerView grid = grid(fragment(activity, WappVideosFragment.class), R.id.recyclerViewVideo);
        assertEquals(1, grid.getAdapter().getItemCount());
        cell(grid, 0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("StringIneedVideo").endsWith("whatsapp.mp4"));
    }
}
