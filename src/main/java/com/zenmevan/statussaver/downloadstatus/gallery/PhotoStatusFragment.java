/*
 * Lists image statuses in a two-column grid and lets the user select items to save or share them.
 * onViewCreated binds the views and calls loadImages. loadImages reads a local status directory
 * when it exists, and otherwise a document tree URI. Either way it rebuilds mediaItems and a
 * MediaAdapter over that same list, so adapter positions index straight into mediaItems. onResume
 * reloads both again, so on first display the list is loaded twice. A long press opens a
 * contextual action mode, the callback dispatches download or share, and finishing the mode clears
 * the selection and nulls actionMode. Whenever the list comes out empty, a helper card replaces
 * the grid and its button either opens the status app or reveals an install prompt.
 */
package com.zenmevan.statussaver.downloadstatus.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;
import androidx.documentfile.provider.DocumentFile;

import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenPhotoActivity;
import com.zenmevan.statussaver.downloadstatus.adapter.MediaAdapter;
import com.zenmevan.statussaver.downloadstatus.media.StatusBarUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public class PhotoStatusFragment extends Fragment {
    /**
     * Non-null only while the contextual bar is open. startSelection sets it and
     * onDestroyActionMode resets it, so it doubles as the "selection mode active" flag.
     */
    public ActionMode actionMode;
    /**
     * Replaced on every load. The positions it reports as selected are only meaningful against the
     * mediaItems list it was built from.
     */
    public MediaAdapter adapter;
    /**
     * Hidden until the helper card's button finds the status app's package not installed.
     */
    public LinearLayout installLayout;
    public RelativeLayout installButtonLayout;
    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Holds only the last document URI string read in loadImagesFromUri and is used as a temporary
     * there.
     */
    private String currentPath;
    private RecyclerView recyclerView;
    private CardView helperCard;

    private RelativeLayout imageContainer;

    /**
     * Reassigned to a new list at the start of each load, so clearing it in onResume only empties
     * the previous adapter's list.
     */
    private List<StatusItem> mediaItems;
    /**
     * Read only in onResume and never assigned here, so it keeps its default of 0 and the restore
     * scrolls to the first item.
     */
    private int scrollPosition;

    /**
     * Recreated on every loadImages call and handed to startSupportActionMode when selection
     * starts.
     */
    private ActionModeCallback actionModeCallback;

    /**
     * Picks the source: if the status directory exists, its files are filtered and shown directly.
     * Otherwise it delegates to loadImagesFromUri with the stored tree URI or a fixed one. For
     * example, files b.png, a.mp4 and c.JPG sort to a.mp4, b.png, c.JPG and only b.png is kept,
     * because the suffix test is case-sensitive.
     */
    private void loadImages() {
        mediaItems = new ArrayList<>();
        actionModeCallback = new ActionModeCallback();

        if (StatusFileUtils.businessStatusDir.exists()) {
            File[] files = StatusFileUtils.businessStatusDir.listFiles();
            // listFiles returns null when the path is not a readable directory. In that case, or
            // for an empty directory, the prompt is posted and the method returns without creating
            // an adapter, so adapter keeps its previous value and is null on the first load.
            if (files == null || files.length <= 0) {
                handler.post(this::showInstallPrompt);
                return;
            }
            try {
                mediaItems.clear();
                // File.compareTo orders by path string, which fixes the grid order and therefore
                // which item each position refers to.
                Arrays.sort(files);
                for (File file : files) {
                    StatusItem item = new StatusItem(
                            file,
                            file.getName(),
                            file.getAbsolutePath()
                    );
                    // The item must both end in .jpg or .png and not be reported as video by
                    // StatusItem.
                    if ((item.getName().endsWith(".jpg") || item.getName().endsWith(".png")) &&
                            !item.isVideo()) {
                        mediaItems.add(item);
                    }
                }

                // Built over the same list instance that downloadSelected and shareSelected index,
                // keeping the positions aligned.
                adapter = new MediaAdapter(mediaItems, imageContainer);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setItemListener(new MediaAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, ArrayList<StatusItem> itemList) {
                        // Once anything is selected, a plain tap extends or shrinks the selection
                        // instead of opening the viewer.
                        if (adapter.getSelectedCount() > 0) {
                            startSelection(position);
                        } else {
                            Intent intent = new Intent(requireContext(), BigScreenPhotoActivity.class);
                            // Only the position and a source tag are passed, not the item itself.
                            intent.putExtra("My_Business_Image", position);
                            intent.putExtra("isFrom", "BIF");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        startSelection(position);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (StatusConstants.businessTreeUri != null) {
                loadImagesFromUri(StatusConstants.businessTreeUri);
            } else {
                // Fall back to the default WhatsApp Business statuses tree
                Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses");
                loadImagesFromUri(uri);
                // The helper card is shown here and not only in onViewCreated because this branch can leave
                // the list empty while the grid was already made visible by loadImagesFromUri.
                if (mediaItems.isEmpty() || mediaItems.size() <= 0) {
                    helperCard.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
                    openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the app when its package is installed. Otherwise it shows the
                            // install layout and wires its button to the store page, and any
                            // failure to start that activity is only logged.
                            if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", requireContext())) {
                                StatusFileUtils.openWhatsAppBusiness(requireContext());
                            } else {

                                installLayout.setVisibility(View.VISIBLE);
                                installButtonLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en")));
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
     * Flips one position, then recounts. Zero selected finishes the mode, which runs
     * onDestroyActionMode. Otherwise the title becomes the count followed by the txtSelected
     * string, for example 3 plus the suffix. Requires actionMode to be non-null, which
     * startSelection guarantees.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        final int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(count + getResources().getString(R.string.txtSelected));
            // Makes the framework call onPrepareActionMode again for the changed mode.
            actionMode.invalidate();
        }
    }

    @SneakyThrows
    public void copyFile(File src, File dst) {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists())
            dst.createNewFile();


        // Try-with-resources closes all four streams and channels even when the transfer throws.
        // The FileOutputStream opens dst truncated, so an existing file is overwritten.
        try (FileInputStream inStream = new FileInputStream(src);
             FileChannel inChannel = inStream.getChannel();
             FileOutputStream outStream = new FileOutputStream(dst);
             FileChannel outChannel = outStream.getChannel();) {
            // Copies from position 0 up to the source's size taken at this moment. A toast is
            // shown for every file copied.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            Toast.makeText(requireContext(), "Picture Saved", Toast.LENGTH_SHORT).show();
            // From KitKat on, a scan request for the single new file is broadcast. Older releases
            // get a media-mounted broadcast for the whole external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(dst);
                mediaScanIntent.setData(contentUri);
                requireContext().sendBroadcast(mediaScanIntent);
            } else {
                requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

        }
    }

    /**
     * Copies src into a same-named child of dst, recursing through directories so their structure
     * is mirrored. For example, src /a/dir holding x.jpg and dst /out give /out/dir/x.jpg. Every
     * exception and error is printed and swallowed, so one failed file does not stop the caller's
     * loop.
     */
    public void copyRecursively(String src, String dst) {
        try {
            File s = new File(src);
            File d = new File(dst, s.getName());
            if (s.isDirectory()) {
                // list() returns null for an unreadable directory. The resulting
                // NullPointerException lands in the Exception catch below.
                for (String child : s.list()) {
                    copyRecursively(new File(s, child).getPath(), d.getPath());
                }
            } else {
                copyFile(s, d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For each selected position it takes that item's stored path and picks one of three save
     * routes from static flags in StatusConstants. downloadsEnabled takes priority. Otherwise
     * statusesLoaded chooses between a plain file copy and the business bitmap save. Items are
     * handled in the order getSelectedPositions returns them.
     */
    public void downloadSelected() {
        List<Integer> index = adapter.getSelectedPositions();
        String imageUri;
        Log.d("TAG", "downloadImages: " + (index));
        for (int i = 0; i < index.size(); i++) {
            imageUri = mediaItems.get(index.get(i)).getPath();
            if (StatusConstants.downloadsEnabled) {
                try {
                    // The stored path is parsed as a Uri and decoded through the content resolver.
                    // For items from loadImagesFromUri that path is the document's content URI.
                    saveBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(imageUri)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (!StatusConstants.statusesLoaded) {
                // The file route copies by path into StatusFileUtils.defaultDirectory and needs no
                // decoding.
                copyRecursively(imageUri, StatusFileUtils.defaultDirectory);
            } else {
                try {
                    saveBusinessBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(imageUri)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.status_container_bs_photos, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rvWappPhoto);
        helperCard = view.findViewById(R.id.cvHelper);
        installButtonLayout = view.findViewById(R.id.rel_btn_install);
        installLayout = view.findViewById(R.id.lin_install_now);
        imageContainer = view.findViewById(R.id.image_container);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Log.d("TAG", "onViewCreated: ");
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Declares that adapter changes do not alter the RecyclerView's own size, so item updates
        // skip a full relayout of the parent.
        recyclerView.setHasFixedSize(true);
        // Must follow the findViewById calls, since loading touches recyclerView, helperCard and
        // imageContainer.
        loadImages();
        // Both tests check the same condition. The card is rechecked here because
        // loadImagesFromUri always makes the grid visible.
        if (mediaItems.isEmpty() || mediaItems.size() <= 0) {
            helperCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
            openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", requireContext())) {
                        StatusFileUtils.openWhatsAppBusiness(requireContext());
                    } else {

                        installLayout.setVisibility(View.VISIBLE);
                        installButtonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en")));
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
    }

    /**
     * Posted through handler from loadImages when the directory has no files, so it runs after the
     * current view setup finishes. Setting the click listener again replaces any earlier one.
     */
    public void showInstallPrompt() {

        helperCard.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", requireContext())) {
                    StatusFileUtils.openWhatsAppBusiness(requireContext());
                } else {

                    installLayout.setVisibility(View.VISIBLE);
                    installButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Walks the selected positions from last to first, so positions [1, 4, 7] produce the paths of
     * items 7, 4 and 1 in that order.
     */
    public void shareSelected() {
        List<Integer> index = adapter.getSelectedPositions();
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (int i = index.size() - 1; i >= 0; i--) {
            selectedPaths.add(mediaItems.get(index.get(i)).getPath());
        }
        StatusFileUtils.shareImages(selectedPaths, requireContext());
    }

    /**
     * Does its work only from Android Q on and does nothing below it, not even a toast. It inserts
     * a MediaStore row named by the current time in milliseconds plus .jpg, then writes the bitmap
     * as JPEG at quality 100 through the returned stream. Any exception, including a failed insert
     * or cast, ends in the "Image Not Saved" toast.
     */
    public void saveBusinessBitmap(Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentResolver resolver = requireContext().getContentResolver();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                // API 29 exactly stores under DCIM, and later releases under Pictures, each in the
                // same subfolder.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Business Status Saver");
                } else {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Business Status Saver");
                }

                final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                final OutputStream outputStream = (FileOutputStream) resolver.openOutputStream(imageUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                Toast.makeText(requireContext(), "Successfully Downloaded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
            Log.d("onBtnSavePng", e.toString());
        }
    }

    /**
     * Same steps as saveBusinessBitmap, except for the subfolder name and getting the resolver
     * from getActivity.
     */
    public void saveBitmap(Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentResolver resolver = getActivity().getContentResolver();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Whatsapp Status Saver");
                } else {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Whatsapp Status Saver");
                }

                final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                final OutputStream outputStream = (FileOutputStream) resolver.openOutputStream(imageUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                Toast.makeText(requireContext(), "Successfully Downloaded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
            Log.d("onBtnSavePng", e.toString());
        }
    }


    public void startSelection(int position) {
        // Only one action mode is started. Later taps reuse it until the callback's onDestroyActionMode
        // clears actionMode.
        if (actionMode == null) {
            // The host must be an AppCompatActivity. Starting the mode calls onCreateActionMode,
            // which inflates the toolbar menu.
            actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity())
                    .startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Detaches the old adapter, empties its list and reloads, so the grid shows current files
     * after returning from other screens. Exceptions are printed, such as adapter still being null
     * after an empty directory. super.onResume runs last, after the reload and the empty-state
     * wiring.
     */
    @Override
    public void onResume() {
        try {
            // Detaching first keeps the RecyclerView from binding against the list that is cleared
            // on the next line.
            recyclerView.setAdapter(null);
            mediaItems.clear();
            loadImages();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Restoring the scroll position assumes the layout manager is a LinearLayoutManager.
            // GridLayoutManager is a subclass of it, so the cast holds for the grid set in onViewCreated.
            if (recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(scrollPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the offset variant with offset 0, which uses the same
            // LinearLayoutManager cast.
            if (recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
            }
        }
        if (mediaItems.isEmpty() || mediaItems.size() <= 0) {
            helperCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            Button openWhatsAppButton = helperCard.findViewById(R.id.open_whats_app);
            openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", requireContext())) {
                        StatusFileUtils.openWhatsAppBusiness(requireContext());
                    } else {

                        installLayout.setVisibility(View.VISIBLE);
                        installButtonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
        super.onResume();
    }

    /**
     * Lists the tree's children through DocumentFile and keeps those whose URI ends in .jpg or
     * .png. It builds the adapter and listener the same way as the directory branch, and also
     * stores the list in the static StatusConstants.statuses.
     */
    private void loadImagesFromUri(Uri uri) {
        mediaItems = new ArrayList<>();
        // fromTreeUri turns the tree URI into a DocumentFile whose listFiles queries the provider
        // for the children.
        DocumentFile documentFile = DocumentFile.fromTreeUri(requireContext(), uri);
        DocumentFile[] files = documentFile.listFiles();

        for (DocumentFile file : files) {
            // The suffix test runs on the full encoded URI string, for example one ending in
            // %2Fabc.jpg, and is case-sensitive.
            if (file.getUri().toString().endsWith(".jpg") || file.getUri().toString().endsWith(".png")) {
                currentPath = file.getUri().toString();
                // The File is built from the URI string, not from a filesystem path, so the path
                // field holds the content URI.
                mediaItems.add(new StatusItem(
                        new File(currentPath),
                        file.getName(),
                        currentPath
                ));
            }
        }
        // The grid is shown even when nothing matched. Callers recheck emptiness afterwards and
        // swap in the helper card.
        helperCard.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new MediaAdapter(mediaItems, imageContainer);
        StatusConstants.statuses = mediaItems;
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        adapter.setItemListener(new MediaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ArrayList<StatusItem> itemList) {
                if (adapter.getSelectedCount() > 0) {
                    startSelection(position);
                } else {

                    Intent intent = new Intent(requireContext(), BigScreenPhotoActivity.class);
                    intent.putExtra("My_Business_Image", position);
                    intent.putExtra("isFrom", "BIF");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                startSelection(position);
            }
        });
    }

    /**
     * Drives the contextual bar: its menu is inflated once on creation. Download and share run
     * against the current selection and then finish the mode. Finishing always leads to
     * onDestroyActionMode, which resets the selection state.
     */
    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on this call. The menu is
            // built once, in onCreateActionMode.
            return false;

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection here means every way of closing the mode, including a count
            // dropping to zero, leaves no stale selection for the next startSelection.
            adapter.clearSelections();
            actionMode = null;
            // Requires the host to be a BSActivity, a narrower condition than the
            // AppCompatActivity cast in startSelection.
            StatusBarUtils.updateStatusBar(((BSActivity) getActivity()));
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.toolbar_download:
                    downloadSelected();
                    break;
                case R.id.toolbar_share:
                    shareSelected();
                    break;
                case R.id.toolbar_cancel:
                    mode.finish();
                    return true;
                default:
                    // Returning false leaves unknown menu items to other handlers and keeps the
                    // mode open.
                    return false;
            }
            // Finishing only after the handler returns lets downloadSelected and shareSelected
            // read the selection before it is cleared.
            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.status_menus_toolbar, menu);
            return true;
        }
    }

}
