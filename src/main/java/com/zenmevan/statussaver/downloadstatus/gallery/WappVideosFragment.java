/*
 * Lists status video files from a folder on disk or, when that folder is absent, from a document
 * tree URI, and shows them in a two-column grid. A tap opens a full-screen player; a long press
 * starts a multi-select action mode whose menu downloads or shares the chosen items. loadFiles
 * fills statusFiles, the adapter's positions index into it, and onResume rebuilds it every time
 * the fragment resumes. Selection state lives in the adapter and the actionMode field, and the two
 * are kept in step by toggleSelection and onDestroyActionMode. When no videos are found, a helper
 * card offers to open the target app or its store page.
 */
package com.zenmevan.statussaver.downloadstatus.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;
import androidx.documentfile.provider.DocumentFile;

import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenVideosActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.adapter.StatusAdapter;
import com.zenmevan.statussaver.downloadstatus.media.StatusBarUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class WappVideosFragment extends Fragment {
    /**
     * Rebuilt on each successful load, so any listener or position held from an earlier list
     * refers to the old adapter.
     */
    public StatusAdapter adapter;
    /**
     * Non-null only while the multi-select mode is showing; enterSelectionMode and
     * onDestroyActionMode keep this rule.
     */
    public ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    /**
     * Adapter positions are indexes into this list, so it must not be reordered or replaced while
     * a selection is active.
     */
    public List<StatusItem> statusFiles;
    private RecyclerView recyclerView;
    private CardView helperCard;
    private RelativeLayout videosContainer;
    public RelativeLayout installButtonLayout;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private final Handler handler = new Handler();
    public LinearLayout installNowLayout;


    /**
     * Passed to the layout manager in onResume to restore the scroll offset after the list is
     * rebuilt.
     */
    private int scrollPosition;
    /**
     * Holds the stripped path of the last matching entry seen by loadFilesFromUri; currentUri
     * holds that entry's raw URI string.
     */
    String currentPath;
    String currentUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_container_wapp_vids, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerViewVideo);
        helperCard = view.findViewById(R.id.cvHelper);
        videosContainer = view.findViewById(R.id.videos_container);
        installButtonLayout = view.findViewById(R.id.rel_btn_install);
        installNowLayout = view.findViewById(R.id.lin_install_now);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Must run before the emptiness check below, because loadFiles is what assigns
        // statusFiles.
        loadFiles();


        // True exactly when statusFiles has no items, for example when the folder held only
        // images.
        if (!(!statusFiles.isEmpty() && statusFiles.size() > 0)) {
            helperCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
            openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the package is installed, the button opens it; otherwise it reveals the
                    // install row and only then wires that row to the store page.
                    if (StatusFileUtils.isAppInstalled("com.whatsapp", requireContext())) {
                        StatusFileUtils.openWhatsApp(requireContext());
                    } else {
                        installNowLayout.setVisibility(View.VISIBLE);
                        installButtonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            helperCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Same decision as the inline listeners: open the package if installed, else show the install
     * row and arm its store link.
     */
    public void onInstallWhatsAppClick(View view) {
        if (StatusFileUtils.isAppInstalled("com.whatsapp", requireContext())) {
            StatusFileUtils.openWhatsApp(requireContext());
        } else {
            installNowLayout.setVisibility(View.VISIBLE);
            installButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Reads directly from the file system when the status folder exists, otherwise falls back to a
     * tree URI through the storage access framework. Only the file branch leaves statusFiles empty
     * without a new adapter when listFiles finds nothing.
     */
    private void loadFiles() {
        statusFiles = new ArrayList<>();
        actionModeCallback = new ActionModeCallback();

        // Sorting uses File's natural order, which compares path names, so the grid order follows
        // file names.
        File directory = StatusFileUtils.whatsAppStatusDir;
        if (directory.exists()) {
            File[] files = directory.listFiles();
            statusFiles.clear();
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                for (File file : files) {
                    // Here the third argument is an absolute file path; loadFilesFromUri passes a
                    // content URI string instead.
                    StatusItem wappItem = new StatusItem(file, file.getName(), file.getAbsolutePath());
                    if (wappItem.isVideo()) {
                        statusFiles.add(wappItem);
                    }
                }

                // Built even when no file passed the video filter, giving an empty grid;
                // onViewCreated then shows the helper card.
                adapter = new StatusAdapter(statusFiles, videosContainer);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setItemListener(new StatusAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, StatusItem wappItem, int position) {
                        // Looks the item up by position in statusFiles, which matches the
                        // adapter's data because both share this list.
                        StatusItem statusItem = statusFiles.get(position);
                        // While any item is selected, a tap toggles that item's selection instead
                        // of opening the player.
                        if (adapter.getSelectedCount() > 0) {
                            enterSelectionMode(position);
                        } else {
                            Intent intent_video_open = new Intent(getActivity(), BigScreenVideosActivity.class);
                            // The player receives the absolute file path in this branch and the
                            // item's getPath value in the URI branch.
                            intent_video_open.putExtra("StringIneedVideo", statusItem.getFile().getAbsolutePath());
                            intent_video_open.putExtra("isFromVid", "WVID");
                            startActivity(intent_video_open);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, StatusItem wappItem, int position) {
                        enterSelectionMode(position);

                    }
                });
            } else {
                // Reached when the folder exists but listFiles returns null or an empty array.
                showEmptyStateDelayed();
            }

        } else {
            // A stored tree URI takes priority; the fixed URI below is used only when none has
            // been saved.
            Uri uri = StatusConstants.whatsAppTreeUri;
            if (uri != null) {
                loadFilesFromUri(uri);
            } else {
                loadFilesFromUri(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses"));
                // loadFilesFromUri replaces statusFiles with a new list, so this check reads the
                // list it just built.
                if (statusFiles.isEmpty() || statusFiles.size() <= 0) {
                    helperCard.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
                    openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StatusFileUtils.isAppInstalled("com.whatsapp", requireContext())) {
                                StatusFileUtils.openWhatsApp(requireContext());
                            } else {
                                installNowLayout.setVisibility(View.VISIBLE);
                                installButtonLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Hides the grid, shows the helper card and routes its button through onInstallWhatsAppClick.
     */
    public void showInstallPrompt() {
        helperCard.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInstallWhatsAppClick(v);
            }
        });
    }

    /**
     * Posting defers the prompt until the current message, such as the running lifecycle call, has
     * finished.
     */
    private void showEmptyStateDelayed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showInstallPrompt();
            }
        });
    }


    /**
     * Lists the tree's direct children and keeps those whose URI string ends in one of the listed
     * extensions. The match is case-sensitive, so "clip.MP4" is skipped while both ".3GPP" and
     * ".3gp" are accepted.
     */
    private void loadFilesFromUri(Uri directoryUri) {
        statusFiles = new ArrayList<>();
        DocumentFile dir = DocumentFile.fromTreeUri(requireContext(), directoryUri);

        for (DocumentFile file : dir.listFiles()) {
            if (file.getUri().toString().endsWith(".mp4") || file.getUri().toString().endsWith(".3GPP") || file.getUri().toString().endsWith(".3gp")
           || file.getUri().toString().endsWith(".mkv") || file.getUri().toString().endsWith(".webm") || file.getUri().toString().endsWith(".avi")){
                currentUri = file.getUri().toString();
                // Path without the scoped-storage media prefix
                currentPath = currentUri.replace("/Android/media/com.whatsapp", "");
                // Overwritten for each match, so after the loop it holds the path of the last
                // matching entry.
                StatusConstants.selectedPath = currentPath;
                // The File is built from the stripped string, while the raw content URI is kept as
                // the item's path for opening and saving.
                statusFiles.add(new StatusItem(new File(currentPath), file.getName(), currentUri));
            }
        }
        if (statusFiles.isEmpty()) {
            helperCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            helperCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new StatusAdapter(statusFiles, videosContainer);
            // Shares this list globally; because statusFiles is replaced on the next load, the
            // shared reference keeps the older list.
            StatusConstants.savedStatuses = statusFiles;
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setItemListener(new StatusAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, StatusItem wappItem, int position) {
                    StatusItem statusItem = statusFiles.get(position);
                    if (adapter.getSelectedCount() > 0) {
                        enterSelectionMode(position);
                    } else {
                        Intent intent_video_open = new Intent(getActivity(), BigScreenVideosActivity.class);
                        intent_video_open.putExtra("StringIneedVideo", statusItem.getPath());
                        intent_video_open.putExtra("isFromVid", "WVID");
                        startActivity(intent_video_open);
                    }
                }

                @Override
                public void onItemLongClick(View view, StatusItem wappItem, int position) {
                    enterSelectionMode(position);

                }
            });
        }
    }


    public void enterSelectionMode(int position) {
        // Only one action mode exists at a time. The callback's onDestroyActionMode() sets the field back to null
        // when the mode ends.
        if (actionMode == null) {
            // The cast requires the host activity to be an AppCompatActivity.
            actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Toggles the item and then either ends the mode or updates it. With three items selected the
     * title becomes "3" followed by the selected-text string resource. When the count falls to
     * zero, finishing triggers onDestroyActionMode, which nulls actionMode.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(count + getResources().getString(R.string.txtSelected));
            actionMode.invalidate();
        }
    }

    @Override
    public void onResume() {
        // Ending any open action mode first clears selections, since the positions would not match
        // the rebuilt list.
        if (actionMode != null) {
            actionMode.finish();
        }
        try {
            // Detaching the adapter before clearing keeps the grid from binding against a list
            // that is being emptied.
            recyclerView.setAdapter(null);
            statusFiles.clear();
            loadFiles();
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Any failure while reloading is logged, so the scroll restore below still runs.
            e.printStackTrace();
        }
        try {
            // The grid's GridLayoutManager extends LinearLayoutManager, so the cast succeeds.
            if (recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(scrollPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If scrollToPosition threw, a second attempt scrolls with a zero offset.
            if (recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
            }
        }
        super.onResume();
    }

    /**
     * Drives the multi-select toolbar: the menu is inflated once, menu taps run the selected
     * action, and closing the mode resets selection state.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false here leaves the menu set up in onCreateActionMode() unchanged.
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.status_menus_toolbar, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Download and share fall through to finish the mode after they run; cancel
                // finishes at once; unknown items return false so other handlers may take them.
                int id = item.getItemId();
                if (id == R.id.toolbar_download) {
                    downloadSelected();
                    ( (WappActivity) requireActivity() ).refresh();
                } else if (id == R.id.toolbar_share) {
                    shareSelected();
                } else if (id == R.id.toolbar_cancel) {
                    mode.finish();
                    return true;
                } else {
                    return false;
                }
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing here also covers a mode closed by the back button, not only by the
                // menu.
                adapter.clearSelections();
                actionMode = null;
                // The cast again requires a WappActivity host.
                StatusBarUtils.updateStatusBar((WappActivity) getActivity());
            }
        }

    /**
     * Saves each selected item in adapter order. The flags are checked in turn: if
     * downloadsEnabled is false and statusesLoaded is true, the item goes to saveBusinessVideo.
     */
    public void downloadSelected() {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        Log.d("TAG", "downloadImages: " + selectedItems);
        for (int i = 0; i < selectedItems.size(); i++) {
            // Positions come from the adapter and must still be valid indexes into statusFiles.
            String path = statusFiles.get(selectedItems.get(i)).getPath();
                if (StatusConstants.downloadsEnabled) {
                    // Save video to WhatsApp Status Saver folder
                    saveWhatsAppVideo(path);
                } else if (StatusConstants.statusesLoaded) {
                    // Save video to Business Status Saver folder using MediaStore
                    saveBusinessVideo(path);
                } else {
                    // Copy video to the saved directory using file copy method
                    copyFileOrDirectory(path, StatusFileUtils.savedDirectory);
                }
            }

    }

    /**
     * Copies a file or mirrors a folder tree under dstDir. Copying /a/b, which holds c, gives
     * dstDir/b/c, because each call nests the source name under the destination and recurses with
     * that path. Any error, including a Throwable, is logged and not rethrown.
     */
    public void copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());
            if (src.isDirectory()) {
                String[] files = src.list();
                for (String file : files) {
                    File srcFile = new File(src, file);
                    copyFileOrDirectory(srcFile.getPath(), dst.getPath());
                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Creates missing parent folders, then copies the whole source in one channel transfer from
     * offset 0 for source.size() bytes. Opening the FileOutputStream truncates an existing
     * destination, so a repeat save overwrites it.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
            // Shown once per copied file, so saving several files shows several toasts.
            Toast.makeText(requireContext(), "Videos Saved", Toast.LENGTH_SHORT).show();
            // From API 19 only the new file is sent to the media scanner; older versions get a
            // broadcast for the whole external storage root instead.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(destFile));
                requireContext().sendBroadcast(intent);
            } else {
                requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Reads the item through the content resolver and writes it into a new MediaStore video row
     * named "video" plus the current epoch milliseconds plus ".mp4". A new name each time means
     * repeat saves add rows rather than replace them.
     */
    private void saveBusinessVideo(String path) {

        InputStream in_s = null;



        try {
            // The path string is parsed as a URI, so it must be a form the content resolver can
            // open, such as the content URIs kept by loadFilesFromUri.
            in_s = getActivity().getContentResolver().openInputStream(Uri.parse(path));

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            // The loop stops when read returns -1 at end of stream; the test also stops on a
            // zero-length read.
            int len;
            ContentResolver resolver = getActivity().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "video" + System.currentTimeMillis() + ".mp4");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

            // RELATIVE_PATH was added in API 29; on exactly that level the file goes under DCIM,
            // and on any other level under Pictures.
            if (Build.VERSION.SDK_INT == 29) {

                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Business Status Saver");

            } else {

                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Business Status Saver");
            }
            // Inserting first yields the target URI whose output stream receives the copied bytes.
            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream fos = resolver.openOutputStream(videoUri);

            try {
                while ((len = in_s.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                // Close the streams
                fos.close();
                in_s.close();
                Toast.makeText(requireContext(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure partway through the copy leaves the inserted row in place and closes
                // only the input.
                IOUtils.closeQuietly(in_s);
            }
            fos.flush();
            fos.close();


        } catch (Exception e) {
            // Catches failures from opening the input, inserting the row or the flush and close
            // above, and closes the input quietly.
            e.printStackTrace();
            IOUtils.closeQuietly(in_s);
        }

    }

    /**
     * Same steps as saveBusinessVideo, differing only in the folder name under DCIM or Pictures.
     */
    private void saveWhatsAppVideo(String path) {

        InputStream in_s = null;


        try {
            in_s = getActivity().getContentResolver().openInputStream(Uri.parse(path));

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            ContentResolver resolver = getActivity().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "video" + System.currentTimeMillis() + ".mp4");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

            // API 29 uses DCIM; every other level uses Pictures.
            if (Build.VERSION.SDK_INT == 29) {

                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/WhatsApp Status Saver");

            } else {

                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WhatsApp Status Saver");
            }
            // Each call inserts a new row, since the display name carries the current time.
            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream fos = resolver.openOutputStream(videoUri);

            try {
                while ((len = in_s.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                // Close the streams
                fos.close();
                in_s.close();
                // This toast appears only if the copy loop finished without an exception, as in
                // the business variant.
                Toast.makeText(requireContext(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.closeQuietly(in_s);
            }
            fos.flush();
            fos.close();


        } catch (Exception e) {
            // Any failure is logged and the input closed quietly; no toast is shown in that case.
            e.printStackTrace();
            IOUtils.closeQuietly(in_s);
        }

    }

    /**
     * Collects the selected items' paths and hands them to shareVideos with the fragment's
     * context.
     */
    public void shareSelected() {


        List<Integer> selectedItems = adapter.getSelectedPositions();
        ArrayList<String> selectedPaths = new ArrayList<>();
        // Walks the positions from last to first, so the shared list is in reverse of the
        // adapter's order: positions [0, 2, 5] yield paths for 5, 2, 0.
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            selectedPaths.add(statusFiles.get(selectedItems.get(i)).getPath());
        }
        StatusFileUtils.shareVideos(selectedPaths, requireContext());
    }

}
