/*
 * Shows saved status images and videos from a storage folder in a two-column grid, with a
 * selection toolbar for sharing and deleting them. Each onResume closes any open selection, picks
 * the folder by Android API level and, if the folder exists, lists it on a background thread. The
 * results reach the main thread through a Handler, which builds a GalleryAdapter or shows the
 * empty view. A tap opens a viewer unless a selection is active, and a long press starts selection
 * mode. The mediaItems list is shared by index between the loader, the adapter, clicks, share and
 * delete.
 */
package com.zenmevan.statussaver.downloadstatus.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.ImagesGalleryActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.VideoGalleryActivity;
import com.zenmevan.statussaver.downloadstatus.adapter.GalleryAdapter;
import com.zenmevan.statussaver.downloadstatus.media.StatusBarUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;
import com.zenmevan.statussaver.downloadstatus.media.StatusProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavedGalleryFragment extends Fragment {
    /**
     * Index of the first visible item, saved in onPause and scrolled back to in onResume.
     */
    private int scrollPosition;
    /**
     * Non-null while the selection toolbar is open; startSelection checks it so a second toolbar
     * is not started, and onDestroyActionMode resets it.
     */
    public androidx.appcompat.view.ActionMode actionMode;


    /**
     * Created in setupSaveDirectory, which runs on every onResume before the grid can receive any
     * long press.
     */
    private SelectionCallback selectionCallback;



    /**
     * Toolbar callback for multi-selection; it reads selected positions from the adapter and maps
     * them onto mediaItems.
     */
    private class SelectionCallback implements androidx.appcompat.view.ActionMode.Callback {
        SelectionCallback() {
        }

        // Sets up the selection toolbar and inflates its menu.
        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            StatusBarUtils.setStatusBarColor(SavedGalleryFragment.this.getActivity());
            mode.getMenuInflater().inflate(R.menu.status_menu_toolbar_gallery_items, menu);
            return true;
        }

        /**
         * Returning false tells the framework the menu was not changed here.
         */
        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return false;
        }

        // Handles the delete, share and cancel toolbar actions.
        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            int itemID = item.getItemId();
            if (itemID == R.id.toolbar_delete) {
                // Delete leaves the toolbar open; confirmDelete finishes it only after the user
                // confirms, so choosing NO keeps the selection.
                SavedGalleryFragment.this.confirmDelete(mode);
                return true;
            } else if (itemID == R.id.toolbar_share) {
             shareSelectedFiles();
                // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                // selection.
                mode.finish();
                return true;
            } else if (itemID != R.id.toolbar_cancel) {
                return false;
            } else {
                mode.finish();
                return true;
            }
        }

        /**
         * Walks the selected positions from last to first and collects each item's path; for
         * example, positions [0, 3] give the path of item 3, then item 0.
         */
        private void shareSelectedFiles() {
            List<Integer> selectedPositions = SavedGalleryFragment.this.adapter.getSelectedPositions();
            ArrayList<String> uriList = new ArrayList<>();
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                uriList.add(SavedGalleryFragment.this.mediaItems.get(selectedPositions.get(i)).getPath());
            }
            StatusFileUtils.shareImages(uriList, SavedGalleryFragment.this.requireContext());
        }

        // Clears the selection when the selection toolbar closes.
        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            SavedGalleryFragment.this.adapter.clearSelections();
            // Clearing the field lets the next long press open a fresh toolbar.
            SavedGalleryFragment.this.actionMode = null;
            StatusBarUtils.setStatusBarColor(SavedGalleryFragment.this.getActivity());
        }
    }

    /**
     * Folder scanned for saved statuses; setupSaveDirectory chooses it again on each resume.
     */
    File savedDirectory;

    RelativeLayout emptyView;

    StatusProgressDialog progressHelper;
    /**
     * Filled by confirmDelete with the paths and positions of the items being deleted.
     */
    List<String> selectedPaths;
    List<Integer> selectedPositions;

    public final List<StatusItem> mediaItems = new ArrayList<>();

    public GalleryAdapter adapter;

    private ProgressBar progressBar;
    /**
     * Uses the looper of the thread that creates the fragment and carries UI updates back from the
     * loader thread.
     */
    private final Handler handler = new Handler();
    private RecyclerView recyclerView;

    public SavedGalleryFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.recyclerView = view.findViewById(R.id.savedRecyclerView);
        this.emptyView = view.findViewById(R.id.rel_no_Datafound);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.progressHelper = new StatusProgressDialog(this.requireContext());
        this.recyclerView.setHasFixedSize(true);
        // The GridLayoutManager extends LinearLayoutManager, which is why onPause and onResume can
        // cast to it.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.requireContext(), 2));
    }

    /**
     * A missing folder shows the empty view at once and starts no thread.
     */
    private void setupSaveDirectory() {
        this.selectionCallback = new SelectionCallback();
        // Saved statuses live under Pictures above API 29, under DCIM on API 29, elsewhere below it.
        if (Build.VERSION.SDK_INT > 29) {
            this.savedDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Business Status Saver");
        } else if (Build.VERSION.SDK_INT != 29) {
            this.savedDirectory = new File(StatusFileUtils.defaultDirectory);
        } else {
            this.savedDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Business Status Saver");
        }
        if (this.savedDirectory.exists()) {
            // Listing runs off the main thread, and loadMediaFiles posts every UI change back
            // through handler.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    SavedGalleryFragment.this.loadMediaFiles();
                }
            }).start();
        } else {
            this.progressBar.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the loader thread. listFiles gives null when the folder cannot be read, and null or
     * zero entries lead to showEmptyState instead of the grid.
     */
    public void loadMediaFiles() {
        File[] mediaFiles = this.savedDirectory.listFiles();
        this.mediaItems.clear();
        if (mediaFiles == null || mediaFiles.length <= 0) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    SavedGalleryFragment.this.showEmptyState();
                }
            });
            return;
        }
        // Sorting File objects orders them by pathname, so the grid follows file-name order.
        Arrays.sort(mediaFiles);
        for (File itemFile : mediaFiles) {
            if (itemFile.getAbsolutePath().endsWith(".jpg") || itemFile.getAbsolutePath().endsWith(".mp4")) {
                this.mediaItems.add(new StatusItem(itemFile, itemFile.getName(), itemFile.getAbsolutePath()));
            }
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                SavedGalleryFragment.this.showGallery();
            }
        });
    }

    /**
     * Runs on the main thread; each load builds a new adapter over mediaItems and attaches fresh
     * click handling.
     */
    public void showGallery() {
        this.adapter = new GalleryAdapter(requireContext(), mediaItems);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.progressBar.setVisibility(View.GONE);
        this.emptyView.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
        this.adapter.setItemListener(new GalleryAdapter.OnItemClickListener() {

            public void onItemClick(View v, StatusItem obj, int i) {
                StatusItem item = mediaItems.get(i);
                // While any item is selected, a tap toggles that item instead of opening it.
                if (adapter.getSelectedCount() > 0) {
                    startSelection(i);
                } else if (item.getName().contains(".mp4")) {
                    Log.d("TAG", "onItemClick:Video ");
                    Intent ii = new Intent(requireContext(), VideoGalleryActivity.class);
                    ii.putExtra("save_video", item.getFile().getAbsolutePath());
                    startActivity(ii);
                } else {
                    Log.d("TAG", "onItemClick:Image ");
                    Intent ii = new Intent(requireContext(), ImagesGalleryActivity.class);
                    ii.putExtra("saveExtra", "BSave");
                    // The image viewer gets only the index i, not a path.
                    ii.putExtra("StringPos", i);
                    startActivity(ii);
                }
            }

            public void onItemLongClick(View v, StatusItem obj, int i) {
                startSelection(i);
            }
        });
    }

    public void showEmptyState() {
        this.progressBar.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    public void startSelection(int position) {
        if (this.actionMode == null) {
            // The cast requires the hosting activity to be an AppCompatActivity.
            this.actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity()).startSupportActionMode(selectionCallback);
        }
        selectItem(position);
    }

    /**
     * When toggling leaves zero items selected, the toolbar is finished, and onDestroyActionMode
     * clears the selection. Otherwise the title shows the count, for example 3 followed by the
     * txtSelected string.
     */
    private void selectItem(int position) {
        this.adapter.toggleSelection(position);
        int count = this.adapter.getSelectedCount();
        if (count == 0) {
            this.actionMode.finish();
            return;
        }
        this.actionMode.setTitle(count + getResources().getString(R.string.txtSelected));
        this.actionMode.invalidate();
    }

    @Override
    public void onResume() {
        // Closing a leftover toolbar clears the old selection before the list is rebuilt.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        try {
            // Detaching the adapter before clearing mediaItems stops the grid showing old rows
            // while the loader thread refills the list.
            this.recyclerView.setAdapter(null);
            this.mediaItems.clear();
            setupSaveDirectory();
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // An exception here is printed, and the scroll restore below still runs.
            e.printStackTrace();
        }

        try {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid set
            // up in onViewCreated.
            if (this.recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPosition(this.scrollPosition);

            }
        } catch (Exception e) {
            // If scrollToPosition throws, the fallback scrolls to the same position with zero
            // offset from the top.
            e.printStackTrace();
            if (this.recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(this.scrollPosition, 0);
            }
        }

        super.onResume();
    }


    @Override
    public void onPause() {
        // Kept for onResume, which scrolls back to it
        this.scrollPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout supplies the savedRecyclerView, rel_no_Datafound and progressBar views
        // looked up in onViewCreated.
        return inflater.inflate(R.layout.status_container_wapp_gallery, container, false);
    }

    /**
     * Shows a yes/no dialog, and only the positive button touches files; mode is the open
     * selection toolbar, which is finished after deletion.
     */
    public void confirmDelete(androidx.appcompat.view.ActionMode mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MyCustomDialogTheme);
        builder.setTitle(getResources().getString(R.string.txtDialogAlert));
        builder.setMessage(getResources().getString(R.string.txtJunk)).setPositiveButton(getResources().getString(R.string.txtYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                SavedGalleryFragment.this.progressHelper.show();
                // After a one-second delay the progress dialog is hidden, and the selected files
                // are then collected and deleted on the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressHelper.hide();
                        selectedPositions = adapter.getSelectedPositions();
                        selectedPaths = new ArrayList<>();
                        // Paths are copied out before any file is deleted, walking positions from
                        // last to first, while mediaItems still matches the adapter's positions.
                        for (int j = selectedPositions.size() - 1; j >= 0; j--) {
                            selectedPaths.add(mediaItems.get(selectedPositions.get(j)).getPath());
                        }
                        for (int j = 0; j < selectedPaths.size(); ) {
                            try {
                                new File(selectedPaths.get(j)).delete();
                                j++;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error_message", e.getMessage());
                            }
                        }
                        // Closing the toolbar and then calling onResume rebuilds the list from disk, so
                        // deleted files drop out of the grid.
                        mode.finish();
                        SavedGalleryFragment.this.onResume();
                    }
                }, 1000);
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
