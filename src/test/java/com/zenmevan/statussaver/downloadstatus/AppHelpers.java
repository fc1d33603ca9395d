package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.StartActivity;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts every test at the launcher, as the app starts, with the shared state of the last test
 * cleared and the status folders empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHelpers {
    // One storage folder for the whole run, as a device has one: StatusFileUtils, StatusConstants
    // and the FileProvider fix their folders under it once, when they first load
    private static final File STORAGE = new File("target/storage").getAbsoluteFile();
    StartActivity launcher;

    @Before
    public void startLauncher() {
        // Created before Environment points at it, so the first test finds an existing folder.
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Only the contents are removed; the folder itself stays, since paths were fixed under it
        // when the classes first loaded.
        for (File file : list(STORAGE)) {
            deleteTree(file);
        }
        // Static state outlives a test in the same run, so it is reset before the launcher sets it
        // again; the flags are Boolean objects, so null here differs from false.
        StatusConstants.statuses = StatusConstants.savedStatuses = null;
        StatusConstants.whatsAppTreeUri = StatusConstants.businessTreeUri = null;
        StatusConstants.downloadsEnabled = StatusConstants.statusesLoaded = null;
        // AsyncTask work runs at once, so a reload's result is there when the test looks
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume, so the launcher's folders and permission request
        // are in place.
        launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Taps a launcher button and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T openFromLauncher(int buttonId) throws ClassNotFoundException {
        launcher.findViewById(buttonId).performClick();
        // The click only records the Intent, and nothing starts until it is built below; this is
        // null, and the test fails, if the button started nothing.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs the work the new screen posted to the main looper before the screen is handed back.
        idle();
        return activity;
    }

    /** Puts another app on the device, as the user would install it. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work of a screen has reached it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries, 25 ms apart, give the condition about five seconds.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> fragmentClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return (F) fragment;
            }
        }
        throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
    }

    static RecyclerView grid(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** A cell of a grid, laid out afresh so that it shows the grid's current state. */
    static View cell(RecyclerView grid, int position) {
        idle();
        // An exact 1080 by 1920 pass makes the grid bind its cells; a position outside the
        // laid-out ones has no holder and fails with a NullPointerException.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A status folder that the device's storage provider serves as a document tree. */
    static File treeFolder(String path) {
        // The provider must exist before the app queries a tree Uri for this folder.
        DeviceStorageProvider.register();
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    static File write(File dir, String name, byte[] data) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 8 by 8 JPEG, so image decoders accept it; the videos in these tests are single
        // bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File[] list(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder or a plain file; an empty array lets callers
        // loop without a check.
        return files == null ? new File[0] : files;
    }

    /** The Uri under which the app's FileProvider lets other apps read the file. */
    static Uri providerUri(File file) {
        // The authority must match the provider the app declares, or this call fails.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.zenmevan.statussaver.downloadstatus.provider", file);
    }

    static File pictures(String folder) {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + folder);
    }

    /** Whether the process still holds the file open, as a stream that was never closed does. */
    static boolean isOpen(File file) {
        // Linux lists open descriptors here as links; where /proc is absent the list is empty and
        // the answer is false.
        for (File descriptor : list(new File("/proc/self/fd"))) {
            try {
                if (Files.readSymbolicLink(descriptor.toPath()).equals(file.getAbsoluteFile().toPath())) {
                    return true;
                }
            } catch (IOException e) {
                // That descriptor was closed while the list was read
            }
        }
        return false;
    }

    static void deleteTree(File file) {
        for (File child : list(file)) {
            deleteTree(child);
        }
        // Children go first, since File.delete does not remove a folder that is not empty.
        file.delete();
    }
}
