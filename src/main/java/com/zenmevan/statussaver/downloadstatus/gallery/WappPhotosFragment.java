/*
 * Shows status images in a two-column grid, lets the user select several through a contextual
 * action mode, and saves or shares that selection. Images come either straight from
 * StatusFileUtils.whatsAppStatusDir on disk or, when that directory is absent, from a document
 * tree URI; both loaders rebuild mediaItems and a fresh MediaAdapter and attach the same click
 * listener. A tap starts or extends the selection, and a long press opens a full-screen viewer
 * unless a selection is already active. Selected adapter positions index into mediaItems when
 * downloading or sharing, so that list must match what the adapter shows. When no images are
 * found, a helper card offers to open WhatsApp or its store listing.
 */
package com.zenmevan.statussaver.downloadstatus.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenPhotoActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.UriPathResolver;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.WappActivity;
import com.zenmevan.statussaver.downloadstatus.adapter.MediaAdapter;
import com.zenmevan.statussaver.downloadstatus.media.StatusBarUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WappPhotosFragment extends Fragment {
    /**
     * Null whenever no selection mode is showing: onItemSelected sets it and onDestroyActionMode
     * clears it.
     */
    public ActionMode actionMode;
    private WappPhotosFragment.ActionModeCallback actionModeCallback;
    /**
     * Replaced on every load, so listeners and selections always live on the newest instance.
     */
    public MediaAdapter adapter;
    private CardView helperCard;
    private RecyclerView recyclerView;
    /**
     * Positions in this list are the positions the adapter reports, so it is rebuilt together with
     * the adapter.
     */
    private List<StatusItem> mediaItems;
    private RelativeLayout imageContainer;
    private String savedPath;
    public LinearLayout installLayout;
    public RelativeLayout installButtonLayout;
    /**
     * Holds the URI string of the last matching document seen during a tree load.
     */
    private String mediaPath;
    /**
     * Position that onResume scrolls back to after reloading.
     */
    private int scrollPosition;
    private String currentPath;


    // Picks the path resolver that matches the running API level.
    public static String getPathFromUri(final Context context, final Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return UriPathResolver.getPathLegacy(context, uri);
        else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return UriPathResolver.getPathPreKitKat(context, uri);
            } else
                return UriPathResolver.getPathModern(context, uri);
        }
    }


    /**
     * Fills mediaItems from the status directory, keeping names ending in .jpg or .png that
     * StatusItem does not flag as video. If the directory is missing, it falls back to
     * StatusConstants.whatsAppTreeUri, or to a fixed default tree URI when that is null, and shows
     * the helper card if the default tree yields nothing.
     */
    private void loadLocalStatuses() {
        File whatsAppStatusDir = StatusFileUtils.whatsAppStatusDir;
        // A new list on every call, so the emptiness check in onViewCreated sees the result of
        // this load and not an older one.
        mediaItems = new ArrayList<>();
        if (whatsAppStatusDir.exists()) {
            File[] files = whatsAppStatusDir.listFiles();
            mediaItems.clear();
            if (files != null && files.length > 0) {

                // File.compareTo orders by path name, so files sharing one parent come out in
                // file-name order.
                Arrays.sort(files);
                mediaItems.clear();
                if (files.length <= 0) {
                    showOpenWhatsAppHelper();
                    return;
                }
                try {
                    Arrays.sort(files);

                    for (File file : files) {
                        StatusItem item = new StatusItem(file, file.getName(), file.getAbsolutePath());
                        // The suffix test is case-sensitive: "a.jpg" is kept, but "a.JPG" or
                        // "a.jpeg" is skipped.
                        if (!item.getName().endsWith(".jpg") &&
                                !item.getName().endsWith(".png")) continue;

                        if (!item.isVideo()) {
                            mediaItems.add(item);
                        }
                    }

                    // The adapter is built only after the loop, so it sees the complete filtered
                    // list.
                    adapter = new MediaAdapter(mediaItems, imageContainer);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Every short tap goes through onItemSelected, so the first tap opens the
                    // action mode.
                    adapter.setItemListener(new MediaAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, ArrayList<StatusItem> mediaList) {
                            onItemSelected(position);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            // While a selection exists, a long press acts like a tap; otherwise
                            // the viewer opens with the adapter position under "My_Image".
                            if (adapter.getSelectedCount() > 0) {
                                onItemSelected(position);
                            } else {
                                Intent intent = new Intent(requireContext(), BigScreenPhotoActivity.class);
                                intent.putExtra("My_Image", position);
                                intent.putExtra("isFrom", "WIF");
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }
            else {
                showOpenWhatsAppHelper();
            }
        } else{
            // The directory is not reachable as a plain file, so images are read through the
            // Storage Access Framework instead.
            final Uri currentUri = StatusConstants.whatsAppTreeUri;
            if(currentUri != null){
                loadStatusesFromTree(currentUri);
            }
            else{
                final String defaultUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses";
                final Uri defaultTreeUri = Uri.parse(defaultUri);
                loadStatusesFromTree(defaultTreeUri);
                // loadStatusesFromTree always reassigns mediaItems, so the list is non-null here;
                // an empty result swaps the grid for the helper card.
                if ((mediaItems.isEmpty()) || (mediaItems.size() <= 0)){
                    helperCard.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
                    openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An installed app is launched directly; otherwise the install panel
                            // is revealed and its button opens the store listing, where a failed
                            // launch is only logged.
                            final boolean installed = StatusFileUtils.isAppInstalled("com.whatsapp", requireContext());
                            if (installed){
                                StatusFileUtils.openWhatsApp(requireContext());
                            }
                            else{
                                installLayout.setVisibility(View.VISIBLE);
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
     * Toggles one position and keeps the title in step with the count. For example, selecting
     * positions 0 and 3 gives count 2 and a title of "2" followed by the txtSelected string;
     * deselecting both brings the count to 0, finish() runs, and onDestroyActionMode clears the
     * selection and nulls actionMode. Requires a live actionMode, which onItemSelected guarantees.
     */
    private void updateSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(count + getResources().getString(R.string.txtSelected));
            actionMode.invalidate();
        }

    }

    /**
     * Swaps the grid for the helper card and wires its button with the same install-or-open logic
     * used elsewhere in the fragment.
     */
    private void showOpenWhatsAppHelper() {
        helperCard.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
        openWhatsAppButton.setOnClickListener(view -> {
            final boolean installed = StatusFileUtils.isAppInstalled("com.whatsapp", requireContext());
            if (installed){
                StatusFileUtils.openWhatsApp(requireContext());
            }
            else{
               installLayout.setVisibility(View.VISIBLE);
               installButtonLayout.setOnClickListener(view1 -> {
                   try {
                       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               });
            }

        });
    }

    /**
     * Lists the tree's direct children through DocumentFile and keeps those whose URI string ends
     * in .jpg or .png. Each StatusItem stores the content URI string as its path, and its File is
     * built from that same string, so later code must treat the path as a URI; downloadSelected
     * passes it to Uri.parse. The list is also published through StatusConstants.statuses.
     */
    private void loadStatusesFromTree(Uri treeUri) {
        mediaItems = new ArrayList<>();
        DocumentFile df = DocumentFile.fromTreeUri(requireContext(), treeUri);
        for (DocumentFile documentFile : df.listFiles()) {
            if (documentFile.getUri().toString().endsWith(".jpg") ||
                    documentFile.getUri().toString().endsWith(".png")) {
                // Overwritten for each match, so after the loop it holds the value for the last
                // matching document only.
                currentPath = getPathFromUri(requireContext(), documentFile.getUri());
                mediaPath = documentFile.getUri().toString();
                StatusConstants.selectedPath = savedPath;
                final File pictures = new File(mediaPath);

                mediaItems.add(new StatusItem(pictures, documentFile.getName(), mediaPath));
            }
        }
        // The grid is shown even when nothing matched; the default-URI branch of loadLocalStatuses
        // switches back to the helper card for an empty list.
        helperCard.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new MediaAdapter(mediaItems, imageContainer);
        // Publishes this same list instance in a static field, so anything reading
        // StatusConstants.statuses sees the current tree results.
        StatusConstants.statuses = mediaItems;
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setItemListener(new MediaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ArrayList<StatusItem> mediaList) {
                onItemSelected(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (adapter.getSelectedCount() > 0) {
                    onItemSelected(position);
                } else {
                    Intent intent = new Intent(requireContext(), BigScreenPhotoActivity.class);
                    intent.putExtra("My_Image", position);
                    intent.putExtra("isFrom", "WIF");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onViewCreated, once the hierarchy
        // exists.
        return inflater.inflate(R.layout.status_container_wapp_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rvWappPhoto);
        helperCard = view.findViewById(R.id.cvHelper);
        imageContainer = view.findViewById(R.id.image_container);
        installButtonLayout = view.findViewById(R.id.rel_btn_install);
        installLayout = view.findViewById(R.id.lin_install_now);

        // Replaces the process-wide VM policy with a new one that has no checks or penalties
        // enabled.
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Log.d("TAG", "onViewCreated: ");
        actionModeCallback = new WappPhotosFragment.ActionModeCallback();

        // onResume casts this manager to LinearLayoutManager, which holds because
        // GridLayoutManager extends it.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Throwable is caught so that a failed load shows the helper card instead of crashing view
        // creation.
        try {
            loadLocalStatuses();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // An empty list means neither source produced images, so the helper card and its button
        // take the grid's place.
        if(!mediaItems.isEmpty() && mediaItems.size() > 0){
            helperCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else{
            helperCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
            openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean installed = StatusFileUtils.isAppInstalled("com.whatsapp", requireContext());
                    if (installed){
                        StatusFileUtils.openWhatsApp(requireContext());
                    }
                    else{
                        installLayout.setVisibility(View.VISIBLE);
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

    /**
     * Creates any missing parent directories and the target file, then copies every byte in one
     * transferFrom call starting at offset 0. Opening the FileOutputStream truncates an existing
     * target, so no stale tail from a longer old file remains. Both channels are closed in the
     * finally block even if the copy throws, and errors propagate to the caller.
     */
    public void copyFile(File sourceFile, File destFile) throws Throwable {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();

        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
            Toast.makeText(requireContext(), "Picture Saved", Toast.LENGTH_SHORT).show();
            /*send broadcast to ask to update list of files*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destFile);
                scanIntent.setData(contentUri);
                requireContext().sendBroadcast(scanIntent);
            }
            else {
                final String parentDir = Environment.getExternalStorageDirectory() + "";
                requireContext().sendBroadcast(new Intent
                        (Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + parentDir)));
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
     * Mirrors a file or a directory tree under dest. For example, a file /a/b.jpg with dest /s
     * becomes /s/b.jpg, while a directory /a holding x.jpg becomes /s/a/x.jpg, because each child
     * recurses with dest/<dirname> as its new dest. An Exception shows "Picture Not Saved"; any
     * other Throwable from copyFile is only logged.
     */
    public void copyFilesRecursively(String source, String dest) {
        try {
            final File successSource = new File(source);
            final File successDest = new File(dest, successSource.getName());
            if (successSource.isDirectory()) {
                // list() returns null on an I/O error. The NullPointerException that follows is
                // caught below, logged and told.
                final String files[] = successSource.list();
                final int filesLength = files.length;
                for (int index = 0; index < filesLength; index++) {
                    final String fileName = files[index];
                    final File nestSource = new File(successSource, fileName);
                    copyFilesRecursively(nestSource.getPath(), successDest.getPath());
                }
            } else {
                copyFile(successSource, successDest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireContext(), "Picture Not Saved", Toast.LENGTH_SHORT).show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each selected position indexes mediaItems, which relies on the adapter showing that same
     * list. A path containing the text "com.whatsapp", as the content URIs from a tree load do, is
     * decoded to a bitmap and re-encoded as a JPEG through MediaStore; any other path is copied
     * byte-for-byte into StatusFileUtils.savedDirectory.
     */
    public void downloadSelected() {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        Log.d("TAG", "downloadImages: "+ selectedItems);
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            String pathfile = mediaItems.get(selectedItems.get(i)).getPath();

            if (pathfile.contains("com.whatsapp")) {
                Bitmap bmImg = null;
                try {
                    // If decoding throws an IOException, bmImg stays null; compress then throws
                    // inside the save method, which catches the error and shows "Image Not Saved".
                    bmImg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(pathfile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                saveBitmapToWhatsApp(bmImg);
            } else if (pathfile.contains("com.whatsapp.w4b")) {
                Bitmap bmImg = null;
                try {
                    bmImg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(pathfile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                saveBitmapToWhatsAppBusiness(bmImg);
            } else {

                copyFilesRecursively(pathfile, StatusFileUtils.savedDirectory);
            }

        }

    }

    /**
     * Opens the store listing; if no activity can handle the market URI, the exception is only
     * logged.
     */
    public void openWhatsAppStore(View view){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; otherwise it repeats the install-or-open
     * choice used by the helper card.
     */
    public void onOpenWhatsAppClick(View view){
        final boolean installed = StatusFileUtils.isAppInstalled("com.whatsapp", requireContext());
        if (installed){
            StatusFileUtils.openWhatsApp(requireContext());
        }
        else{
            installLayout.setVisibility(View.VISIBLE);
            installButtonLayout.setOnClickListener(view1 -> openWhatsAppStore(view1));
        }
    }

    /**
     * Walks the selected positions from last to first, so the paths come out in reverse of the
     * order getSelectedPositions returns them. For example, positions [1, 4] give the path of item
     * 4 and then that of item 1.
     */
    public void shareSelected() {
        List<StatusItem> existingMediaList = mediaItems;
        List<Integer> selectedItems = adapter.getSelectedPositions();
        ArrayList<String> fileArray = new ArrayList<>();

        for (int temp = selectedItems.size() - 1; temp >= 0; temp--) {
            fileArray.add(existingMediaList.get(selectedItems.get(temp)).getPath());
        }
        StatusFileUtils.shareImages(fileArray, requireContext());
    }

    /**
     * Saves only on Android Q and later: it inserts a MediaStore image row named "<current
     * millis>.jpg" in a "Business Status Saver" folder, under DCIM on exactly Q and under Pictures
     * on later versions, then writes the bitmap as a JPEG. Below Q nothing is written and no toast
     * appears. Any failure, including a null bitmap, shows "Image Not Saved".
     */
    public void saveBitmapToWhatsAppBusiness(Bitmap bitmap) {

        try {
            FileOutputStream fos = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = requireContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Business Status Saver");
                } else {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Business Status Saver");
                }

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = (FileOutputStream) resolver.openOutputStream(imageUri);
                // Quality 100 is the highest JPEG setting; the re-encode is still lossy compared
                // with the source bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                Toast.makeText(requireContext(), "Successfully Downloaded", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
            Log.d("onBtnSavePng", e.toString());
        }

    }


    /**
     * Same flow as saveBitmapToWhatsAppBusiness, but the folder is "Whatsapp Status Saver" and the
     * resolver comes from getActivity().
     */
    public void saveBitmapToWhatsApp(Bitmap bitmap) {

        try {
            FileOutputStream fos = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Whatsapp Status Saver");
                } else {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Whatsapp Status Saver");
                }

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = (FileOutputStream) resolver.openOutputStream(imageUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                Toast.makeText(requireContext(), "Successfully Downloaded", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
            Log.d("onBtnSavePng", e.toString());
        }

    }

    /**
     * Starts the support action mode on the host the first time an item is picked, then toggles
     * that item; the cast requires the host to be an AppCompatActivity.
     */
    public void onItemSelected(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity)
                    getActivity()).startSupportActionMode(actionModeCallback);
        }
        updateSelection(position);
    }

    /**
     * Ends any open action mode, which clears the selection through onDestroyActionMode, then
     * reloads from storage and scrolls back to scrollPosition. Running the load on every resume
     * picks up images added while the fragment was away, and on first display it runs right after
     * the load in onViewCreated.
     */
    @Override
    public void onResume() {
        if (actionMode != null) {
            actionMode.finish();
        }
        try {
            // Detaching first means no adapter is bound to the list while it is cleared and
            // rebuilt.
            recyclerView.setAdapter(null);
            mediaItems.clear();
            loadLocalStatuses();
            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {

            if (recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(scrollPosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback places the item at the very top, using an offset of 0.
            if (recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
            }
        }

        super.onResume();
    }

    /**
     * Drives the contextual toolbar: download, share and cancel each end the mode, and ending the
     * mode clears the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.status_menus_toolbar, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed; title updates come from
            // invalidate in updateSelection.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // The action runs before finish(), because finishing clears the adapter selections
                // that downloadSelected and shareSelected read.
                case R.id.toolbar_download:
                    downloadSelected();
                    mode.finish();
                    return true;
                case R.id.toolbar_share:
                    shareSelected();
                    mode.finish();
                    return true;
                case R.id.toolbar_cancel:
                    mode.finish();
                    return true;
                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            actionMode = null;
            StatusBarUtils.restoreStatusBar((WappActivity) getActivity());

        }
    }
}
