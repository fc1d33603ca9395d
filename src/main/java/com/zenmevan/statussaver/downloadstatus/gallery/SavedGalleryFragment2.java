/*
 * Shows the saved .jpg and .mp4 files from a folder that depends on the Android version, in a
 * two-column grid, and lets the user select several of them to share or delete. onViewCreated
 * finds the views and sets the grid. Each onResume closes any open selection, clears the list and
 * calls loadMediaFiles. That method lists the folder, filters the files on a background thread,
 * then builds the adapter and its click handlers on the main thread. Taps and long presses go
 * through selectItem, which starts the action mode, and ActionModeCallback handles its menu.
 * mediaItems, adapter and actionMode are shared by all of these, and a delete reloads the list by
 * calling onResume again.
 */
package com.zenmevan.statussaver.downloadstatus.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

import androidx.appcompat.view.ActionMode;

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

public class SavedGalleryFragment2 extends Fragment {

    public RecyclerView recyclerView;
    public GalleryAdapter adapter;
    public ProgressBar progressBar;
    /**
     * Backs the adapter. loadMediaFiles replaces it with a new list, and adapter positions index
     * into whichever list the current adapter was built from.
     */
    public List<StatusItem> mediaItems = new ArrayList<>();
    /**
     * Null whenever no selection mode is open; selectItem relies on this to decide whether to
     * start one.
     */
    public ActionMode actionMode;
    File mediaDir;
    /**
     * Filled only by the delete runnable in showDeleteDialog, each time a delete is confirmed.
     */
    List<String> selectedPaths;
    private ActionModeCallback actionCallback;
    List<Integer> selectedPositions;
    StatusProgressDialog progressHelper;
    RelativeLayout noDataLayout;
    /**
     * Index of the first visible grid item, saved in onPause and restored in onResume.
     */
    private int scrollPosition;

    /**
     * Resets the list and action-mode callback, picks the folder, and shows the empty state when
     * nothing is there. Otherwise it filters the files asynchronously and attaches a fresh adapter
     * when that finishes.
     */
    private void loadMediaFiles() {

        mediaItems = new ArrayList<>();
        actionCallback = new ActionModeCallback();

        // The saved statuses folder depends on the Android version
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Versions above Q use a folder under the shared Pictures directory.
            mediaDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Whatsapp Status Saver");
        }else if(Build.VERSION.SDK_INT!= Build.VERSION_CODES.Q)
        {
            // Versions below Q use the path held in StatusFileUtils.savedDirectory.
            mediaDir = new File(StatusFileUtils.savedDirectory);
        }else {
            // Only API 29 itself reaches this branch, which uses a folder under DCIM.
            mediaDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Whatsapp Status Saver");

        }

        if(mediaDir.exists()) {

            // listFiles returns null if the path is not a directory or cannot be read, so the next
            // check treats null like an empty folder.
            File[] files = mediaDir.listFiles();
            mediaItems.clear();
            if(files!=null && files.length > 0){
                // File compares by pathname, so within one folder the grid is ordered by file
                // name.
                Arrays.sort(files);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... voids) {

                        for (File file : files) {
                            Log.d("TAG", "getFiles: " + file.getAbsolutePath());
                            // The suffix match is case-sensitive and uses the full path. For
                            // example, "a.jpg" is kept, while "a.JPG" and "a.png" are skipped.
                            if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4") ) {
                                mediaItems.add(new StatusItem(file, file.getName(),file.getAbsolutePath()));
                            }
                        }
                        return null;
                    }
                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Runs on the main thread after filtering, so the adapter sees the
                        // finished list.
                        adapter = new GalleryAdapter(requireContext(), mediaItems);
                        recyclerView.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);
                        // The folder may hold files but none ending in .jpg or .mp4; in that case
                        // the empty layout is still shown.
                        noDataLayout.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        adapter.setItemListener(new GalleryAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, StatusItem mediaItem, int position) {
                                // The item is looked up by position in mediaItems rather than
                                // taken from the mediaItem argument.
                                StatusItem item = mediaItems.get(position);
                                // While anything is selected, a tap toggles that item instead of
                                // opening it.
                                if (adapter.getSelectedCount() > 0) {
                                    selectItem(position);
                                } else {
                                    // Videos are sent as an absolute path. Images are sent as
                                    // their grid position plus the "WSave" marker, so the
                                    // receiving screen needs the same ordering.
                                    if (item.getName().contains(".mp4")) {
                                        Log.d("TAG", "onItemClick:Video ");
                                        Intent videoIntent = new Intent(requireContext(), VideoGalleryActivity.class);
                                        videoIntent.putExtra("save_video", item.getFile().getAbsolutePath());
                                        startActivity(videoIntent);
                                    } else {
                                        Log.d("TAG", "onItemClick:Image ");
                                        Intent imageIntent = new Intent(requireContext(), ImagesGalleryActivity.class);
                                        imageIntent.putExtra("StringPos", position);
                                        imageIntent.putExtra("saveExtra", "WSave");
                                        startActivity(imageIntent);
                                    }
                                }
                            }


                            @Override
                            public void onItemLongClick(View view, StatusItem mediaItem, int position) {
                                selectItem(position);
                            }
                        });
                    }


                }.execute();
            }else {
                // The folder exists but is empty or unreadable.
                progressBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }


        }else {

            // The folder does not exist yet.
            progressBar.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }


    }

    public void selectItem(int position) {
        // The action mode is started once, on the first selection, and is cleared back to null in
        // the callback's onDestroyActionMode when it ends.
        if (actionMode == null) {
            // The cast requires the host activity to be an AppCompatActivity.
            actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
        }
        toggleItemSelection(position);
    }

    private void toggleItemSelection(int position) {
        adapter.toggleSelection(position);
        int selected = adapter.getSelectedCount();
        // Removing the last selected item ends the action mode; otherwise the title shows the
        // count followed by the "selected" text, and invalidate() is called.
        if (selected == 0) {
            actionMode.finish();
        } else {
            // No space is inserted by this code. With three items selected, the title is "3"
            // directly followed by the txtSelected string.
            actionMode.setTitle(selected + getResources().getString(R.string.txtSelected));
            actionMode.invalidate();
        }
    }

    @Override
    public void onPause() {
        Log.d("lolo", " Frag onPause: ");
        // Kept for onResume, which scrolls back to it
        scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        super.onPause();
    }


    @Override
    public void onResume() {
        Log.d("lolo", "Frag onResume: ");

        // Finishing triggers onDestroyActionMode, which clears selections. This matters because
        // the reload below replaces mediaItems and old positions would no longer match.
        if (actionMode != null) {
            actionMode.finish();
        }

        try {
             // Detaching first keeps the grid from binding against the list while it is cleared
             // and refilled.
             recyclerView.setAdapter(null);
            mediaItems.clear();
            loadMediaFiles();

            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The layout manager set in onViewCreated is a GridLayoutManager, which extends
            // LinearLayoutManager, so the cast holds; scrollPosition is the first row shown at the
            // last pause.
            if (recyclerView.getLayoutManager() != null) {
                 ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(scrollPosition);
            }
        }catch (Exception e){
            // Fallback if the plain scroll threw: scroll to the same index with its top edge at
            // offset 0.
            e.printStackTrace();
            if (recyclerView.getLayoutManager() != null) {
                  ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition,0);

            }
        }
        // super.onResume runs last, after the reload has started and the scroll has been
        // requested.
        super.onResume();

    }


    @Override
    public void onStart() {
        Log.d("lolo", "Frag onStart: ");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("lolo", "Frag onStop: ");
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.savedRecyclerView);
        noDataLayout = view.findViewById(R.id.rel_no_Datafound);
        progressBar = view.findViewById(R.id.progressBar);
        progressHelper = new StatusProgressDialog(requireContext());
        // The folder is listed by onResume, which follows; the adapter is attached later in
        // onPostExecute, by which point the grid layout is in place.
        recyclerView.setHasFixedSize(true);
        // Two columns. The adapter is attached later, in onPostExecute.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));


    }

    @Override
    public void onAttach( Context context) {
        Log.d("lolo", "Frag onAttach: ");
        super.onAttach(context);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.status_container_wapp_gallery, container, false);
    }

    @Override
    public void onDestroy() {
        Log.d("lolo", "Frag onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("lolo", "Frag onDetach: ");
        super.onDetach();
    }

    /**
     * Owns the selection menu. It is created once per loadMediaFiles and reused by each action
     * mode started in selectItem.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Called again in onDestroyActionMode, on both entering and leaving selection.
            StatusBarUtils.setStatusBarColor(getActivity());
            mode.getMenuInflater().inflate(R.menu.status_menu_toolbar_gallery_items, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so invalidate() from
            // toggleItemSelection only refreshes the title.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete leaves the mode open until the dialog is answered. Share finishes it right
            // away, and cancel just finishes it. Unknown ids return false so the framework can
            // handle them.
            int i = item.getItemId();
            if (i == R.id.toolbar_delete) {
                showDeleteDialog(mode);
                return true;
            } else if (i == R.id.toolbar_share) {
                shareSelectedFiles();

                mode.finish();
                return true;
            } else if (i == R.id.toolbar_cancel) {
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode is reset so the next selectItem starts a new mode instead of reusing a
            // finished one.
            adapter.clearSelections();
            actionMode = null;
            StatusBarUtils.setStatusBarColor(getActivity());
        }

        private void shareSelectedFiles() {
            // Positions are read in reverse order. For example, selected positions [1, 4] yield
            // the paths of item 4, then item 1.
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            ArrayList<String> selectedImagePaths = new ArrayList<>();
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                selectedImagePaths.add(mediaItems.get(selectedPositions.get(i)).getPath());
            }
            StatusFileUtils.shareImages(selectedImagePaths, requireContext());
        }

    }

    /**
     * Asks for confirmation. On "yes" it shows the progress dialog and, one second later, deletes
     * the selected files, closes the action mode and reloads.
     */
    public void showDeleteDialog(final ActionMode actionMode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext(), R.style.MyCustomDialogTheme);
        alertDialog.setTitle(getResources().getString(R.string.txtDialogAlert))
                .setMessage(getResources().getString(R.string.txtJunk))

                .setPositiveButton(getResources().getString(R.string.txtYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        progressHelper.show();

                        // Delete after a short delay while the progress dialog is shown
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressHelper.hide();

                                // Paths are collected before anything is deleted, because the
                                // positions refer to mediaItems as currently shown.
                                selectedPositions = adapter.getSelectedPositions();
                                selectedPaths = new ArrayList<>();
                                for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                                    selectedPaths.add(mediaItems.get(selectedPositions.get(i)).getPath());
                                }
                                for (int i = 0; i < selectedPaths.size(); i++) {

                                    // A failure on one path is logged and the loop moves on to the
                                    // remaining paths.
                                    try {
                                        File savedFile = new File(selectedPaths.get(i));
                                        savedFile.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("error_message", e.getMessage());
                                    }
                                }

                                // Finishing clears the adapter's selections through
                                // onDestroyActionMode, before the reload.
                                actionMode.finish();

                                // Called directly to relist the folder so deleted files drop out
                                // of the grid and the scroll position is restored.
                                onResume();


                            }
                        }, 1000);


                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
