/*
 * Lists status videos and shows them in a two-column grid backed by StatusAdapter. It reads files
 * directly when StatusFileUtils.businessStatusDir exists, and otherwise goes through a Storage
 * Access Framework tree URI. onViewCreated binds the views and does the first load; onResume
 * finishes any action mode, clears the list and reloads on every resume, then restores the scroll
 * position. A tap opens BigScreenVideosActivity unless a selection exists; a long press starts an
 * action mode whose callback downloads or shares the selected positions. When no videos are found,
 * a helper card offers to open the source app or, if its package is absent, shows an install
 * prompt.
 */
package com.zenmevan.statussaver.downloadstatus.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BSActivity;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.BigScreenVideosActivity;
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

public class VideoStatusFragment extends Fragment {

    /**
     * Non-null only while selection mode runs; startSelectionMode creates it once, and
     * onDestroyActionMode sets it back to null.
     */
    public androidx.appcompat.view.ActionMode actionMode;
    /**
     * Created again on each loadStatuses call, before any click can pass it to
     * startSupportActionMode.
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Backs the current adapter; positions reported by the adapter index into this list, so it
     * must be replaced together with the adapter.
     */
    public List<StatusItem> mediaItems;
    private CardView helperCard;
    private RecyclerView recyclerView;
    public StatusAdapter adapter;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread; loadStatuses uses it to defer the empty-directory prompt.
     */
    private final Handler handler = new Handler();
    public LinearLayout installNowLayout;
    public RelativeLayout installButtonLayout;
    /**
     * Both hold the values from the last matching document in loadFromTreeUri's loop.
     */
    String filePath;
    String uriString;
    private RelativeLayout videosContainer;
    private int scrollPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.status_container_bs_vids, container, false);
    }

    /**
     * Picks a source: direct file listing if the status directory exists, else the saved tree URI,
     * else a fixed default tree URI. Each path replaces mediaItems and the adapter and installs
     * click handlers that read from the new list.
     */
    private void loadStatuses() {
        this.mediaItems = new ArrayList<>();
        this.actionModeCallback = new ActionModeCallback();
        if (StatusFileUtils.businessStatusDir.exists()) {
            File[] files = StatusFileUtils.businessStatusDir.listFiles();
            this.mediaItems.clear();
            if (files != null && files.length > 0) {
                try {
                    // File compares by pathname, so the grid follows name order, for example
                    // "a.mp4" before "b.mp4".
                    Arrays.sort(files);
                    int count = files.length;
                    for(int index = 0; index < count; ++index) {
                        File file = files[index];
                        StatusItem item = new StatusItem(file, file.getName(), file.getAbsolutePath());
                        // Only items that StatusItem reports as video are kept; everything else in
                        // the directory is skipped.
                        if (item.isVideo()) {
                            this.mediaItems.add(item);
                        }
                    }
                    // A new adapter is built on each load instead of reusing the old one, so its
                    // selection state starts empty.
                    this.adapter = new StatusAdapter(this.mediaItems, this.videosContainer);
                    this.recyclerView.setAdapter(this.adapter);
                    this.adapter.notifyDataSetChanged();
                    this.adapter.setItemListener(new StatusAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, StatusItem clickedItem, int position) {
                            // The item is taken from mediaItems by position, not from clickedItem,
                            // so the list and the adapter must stay in step.
                            StatusItem item = VideoStatusFragment.this.mediaItems.get(position);
                            // While a selection exists, a tap toggles that item instead of opening
                            // the player.
                            if (VideoStatusFragment.this.adapter.getSelectedCount() > 0) {
                                VideoStatusFragment.this.startSelectionMode(position);
                            } else {
                                Intent intent = new Intent(VideoStatusFragment.this.getActivity(), BigScreenVideosActivity.class);
                                // Passes the absolute file path; the "BVID" tag marks the
                                // direct-file source, where the tree-URI source sends "WVID".
                                intent.putExtra("StringIneedVideo", item.getFile().getAbsolutePath());
                                intent.putExtra("isFromVid", "BVID");
                                VideoStatusFragment.this.startActivity(intent);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, StatusItem clickedItem, int position) {
                            VideoStatusFragment.this.startSelectionMode(position);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Posted rather than called, so the prompt runs after the current message, once
                // onViewCreated or onResume has finished its own visibility changes.
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        VideoStatusFragment.this.showWhatsAppInstallPrompt();
                    }
                });
            }

        } else {
            // Used when the directory cannot be read as a File; a tree URI saved earlier takes
            // priority over the default one.
            Uri savedUri = StatusConstants.businessTreeUri;
            if (savedUri != null) {
                this.loadFromTreeUri(savedUri);
            } else {
                Uri defaultUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses");
                this.loadFromTreeUri(defaultUri);
                // loadFromTreeUri always makes the grid visible, so an empty result has to switch
                // back to the helper card here.
                if (this.mediaItems.isEmpty() || this.mediaItems.size() <= 0) {
                    this.helperCard.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.GONE);
                    Button openButton = this.helperCard.findViewById(R.id.open_whats_app);
                    openButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If the package is installed the button opens it; otherwise it only
                            // reveals the install layout and gives that layout its click listener.
                            if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", VideoStatusFragment.this.requireContext())) {
                                StatusFileUtils.openWhatsAppBusiness(VideoStatusFragment.this.requireContext());
                            } else {
                                VideoStatusFragment.this.installNowLayout.setVisibility(View.VISIBLE);
                                VideoStatusFragment.this.installButtonLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en"));
                                            VideoStatusFragment.this.startActivity(intent);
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
     * Toggles one position and then either ends or retitles the mode. For example, three selected
     * items give a title of "3" followed by the txtSelected string. Reaching zero calls finish,
     * which runs onDestroyActionMode and clears actionMode.
     */
    private void updateSelection(int position) {
        this.adapter.toggleSelection(position);
        int selectedCount = this.adapter.getSelectedCount();
        if (selectedCount == 0) {
            this.actionMode.finish();
        } else {
            this.actionMode.setTitle(selectedCount + this.getResources().getString(R.string.txtSelected));
            // invalidate calls onPrepareActionMode, which returns false, so only the title changes
            // and the menu stays as inflated.
            this.actionMode.invalidate();
        }

    }

    /**
     * Lists the documents under a tree URI and keeps only names whose URI ends in a listed video
     * suffix. The suffix test is case-sensitive: ".mp4" matches but ".MP4" does not, and both
     * ".3gp" and ".3GPP" are accepted.
     */
    private void loadFromTreeUri(Uri uri) {
        this.mediaItems = new ArrayList<>();

        for (androidx.documentfile.provider.DocumentFile documentFile : androidx.documentfile.provider.DocumentFile.fromTreeUri(requireContext(), uri).listFiles()) {
            if (!documentFile.getUri().toString().endsWith(".mp4") && !documentFile.getUri().toString().endsWith(".3GPP") && !documentFile.getUri().toString().endsWith(".3gp") && !documentFile.getUri().toString().endsWith(".mkv") && !documentFile.getUri().toString().endsWith(".webm") && !documentFile.getUri().toString().endsWith(".avi")) {
                continue;
            }
            uriString = documentFile.getUri().toString();
            // The File is built from the URI string with that segment removed; the content URI
            // string itself goes in as the third argument, where the direct-file branch passes an
            // absolute path.
            filePath = uriString.replace("/Android/media/com.whatsapp", "");
            // Overwritten on each match, so it ends as the last matching document's derived path.
            StatusConstants.selectedPath = filePath;
            mediaItems.add(new StatusItem(new File(filePath), documentFile.getName(), uriString));
        }

        // The grid is shown even when nothing matched; callers check emptiness afterwards and swap
        // back to the helper card.
        this.helperCard.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.adapter = new StatusAdapter(mediaItems, videosContainer);
        // The same list instance is shared through StatusConstants.savedStatuses, so later changes
        // to mediaItems are visible there as well.
        StatusConstants.savedStatuses = mediaItems;
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.adapter.setItemListener(new StatusAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, StatusItem clickedItem, int position) {
                StatusItem item = VideoStatusFragment.this.mediaItems.get(position);
                if (VideoStatusFragment.this.adapter.getSelectedCount() > 0) {
                    VideoStatusFragment.this.startSelectionMode(position);
                } else {
                    Intent intent = new Intent(VideoStatusFragment.this.getActivity(), BigScreenVideosActivity.class);
                    intent.putExtra("StringIneedVideo", item.getPath());
                    // "WVID" marks a tree-URI item; the extra above carries the item's stored path
                    // rather than the File's path.
                    intent.putExtra("isFromVid", "WVID");
                    VideoStatusFragment.this.startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, StatusItem clickedItem, int position) {
                VideoStatusFragment.this.startSelectionMode(position);
            }
        });
    }

    /**
     * Copies the content at path, parsed as a URI, into a new MediaStore video row named "video"
     * plus the current epoch milliseconds plus ".mp4". If the input stream or the row cannot be
     * opened, the method prints the error and returns without writing anything.
     */
    private void saveVideoToBusinessGallery(String path) {
        InputStream in = null;
        OutputStream out;

        try {
            in = this.getActivity().getContentResolver().openInputStream(Uri.parse(path));
            ContentResolver resolver = this.getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "video" + System.currentTimeMillis() + ".mp4");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // On API level 29 exactly, the file goes under DCIM; on every other level it goes
            // under Pictures, each in a "Business Status Saver" subfolder.
            if (Build.VERSION.SDK_INT == 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Business Status Saver");
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Business Status Saver");
            }

            // insert returns the URI of the new row, and the bytes are then written through that
            // URI.
            Uri target = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            out = resolver.openOutputStream(target);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the input may be open at this point, so only the input is closed before
            // returning.
            IOUtils.closeQuietly(in);
            return;
        }

        try {
            // Copies in chunks of 1024 bytes; a 2,500-byte video takes writes of 1024, 1024 and
            // 452 bytes.
            byte[] buffer = new byte[1024];

            while (true) {
                int read = in.read(buffer);
                // read returns -1 at end of stream; treating 0 as the end too stops the loop on an
                // empty read, and the success toast shows only on this branch.
                if (read <= 0) {
                    out.close();
                    in.close();
                    Toast.makeText(this.requireContext(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                    break;
                }

                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure mid-copy closes only the input; the output is handled by the block below.
            IOUtils.closeQuietly(in);
        }

        // Runs whether the loop ended normally or threw.
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same copy as saveVideoToBusinessGallery, but into a "WhatsApp Status Saver" folder. In both
     * the success toast shows only when the read loop reaches end of stream.
     */
    private void saveVideoToGallery(String path) {
        InputStream in = null;
        OutputStream out;

        try {
            in = this.getActivity().getContentResolver().openInputStream(Uri.parse(path));
            ContentResolver resolver = this.getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "video" + System.currentTimeMillis() + ".mp4");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            if (Build.VERSION.SDK_INT == 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/WhatsApp Status Saver");
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WhatsApp Status Saver");
            }

            // Same insert-then-open sequence as the business variant; only the subfolder name
            // differs.
            Uri target = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            out = resolver.openOutputStream(target);
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(in);
            return;
        }

        try {
            byte[] buffer = new byte[1024];

            while (true) {
                int read = in.read(buffer);
                if (read <= 0) {
                    out.close();
                    in.close();
                    Toast.makeText(this.requireContext(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                    break;
                }

                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(in);
        }

        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // Finishing first clears the adapter selection through onDestroyActionMode before the
        // adapter is replaced.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

        try {
            // Detaches the adapter before the list is cleared, so the grid never binds from a list
            // that is being emptied.
            this.recyclerView.setAdapter(null);
            this.mediaItems.clear();
            // loadStatuses assigns a new mediaItems and adapter, so the notify below goes to the
            // new adapter.
            this.loadStatuses();
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the saved scroll offset. If the first scroll call throws,
        // scrollToPositionWithOffset is tried with offset 0.
        try {
            if (this.recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager)this.recyclerView.getLayoutManager()).scrollToPosition(this.scrollPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.recyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager)this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(this.scrollPosition, 0);
            }
        }

        // A reload with no items switches to the helper card and rebinds its button.
        if (this.mediaItems.isEmpty() || this.mediaItems.size() <= 0) {
            this.helperCard.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            Button openButton = this.helperCard.findViewById(R.id.open_whats_app);
            openButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", VideoStatusFragment.this.requireContext())) {
                        StatusFileUtils.openWhatsAppBusiness(VideoStatusFragment.this.requireContext());
                    } else {
                        VideoStatusFragment.this.installNowLayout.setVisibility(View.VISIBLE);
                        VideoStatusFragment.this.installButtonLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en"));
                                    VideoStatusFragment.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }

        // super.onResume runs after the reload and the visibility changes.
        super.onResume();
    }

    /**
     * Copies src to dst through file channels, creating missing parent directories and the file
     * first. It then asks the media scanner to index dst, using a file-scan broadcast on API 19
     * and up and a mount broadcast for external storage below that. Any error is rethrown
     * unchecked through sneakyThrow.
     */
    public void copyFile(File src, File dst) {
        try {
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }

            if (!dst.exists()) {
                dst.createNewFile();
            }

            FileChannel source = (new FileInputStream(src)).getChannel();
            FileChannel destination = null;

            try {
                // FileOutputStream truncates dst, so an existing file is replaced; transferFrom
                // then writes source.size() bytes starting at offset 0.
                destination = (new FileOutputStream(dst)).getChannel();
                destination.transferFrom(source, 0L, source.size());
                Toast.makeText(this.requireContext(), "Videos Saved", Toast.LENGTH_SHORT).show();
                Intent intent;
                if (Build.VERSION.SDK_INT >= 19) {
                    intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(dst));
                    this.requireContext().sendBroadcast(intent);
                } else {
                    Context context = this.requireContext();
                    Uri storageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                    intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, storageUri);
                    context.sendBroadcast(intent);
                }

                source.close();
                destination.close();
            } catch (Throwable t) {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }

                throw t;
            }
        } catch (Throwable t) {
            // Lets a checked exception escape this method without a throws clause; copyRecursive
            // catches it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies a file, or a directory tree, into targetDir under the source's own name. For example,
     * sourcePath "/a/dir" holding "v.mp4" with targetDir "/out" copies to "/out/dir/v.mp4". Any
     * exception is printed and swallowed, so one failed item does not stop the caller's loop.
     */
    public void copyRecursive(String sourcePath, String targetDir) {
        try {
            File source = new File(sourcePath);
            File target = new File(targetDir, source.getName());
            if (source.isDirectory()) {
                String[] children = source.list();
                int count = children.length;

                for (int i = 0; i < count; ++i) {
                    String child = children[i];
                    this.copyRecursive((new File(source, child)).getPath(), target.getPath());
                }
            } else {
                this.copyFile(source, target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves each selected item, choosing the method from global flags in order: downloadsEnabled
     * picks the status-saver gallery copy, statusesLoaded picks the business gallery copy, and
     * otherwise the path is copied as a file into StatusFileUtils.defaultDirectory.
     */
    public void downloadSelected() {
        List<Integer> selected = this.adapter.getSelectedPositions();
        Log.d("TAG", "downloadImages: " + selected);

        for(int i = 0; i < selected.size(); ++i) {
            // Positions index into mediaItems, so this must run before the action mode finishes
            // and clears the selection.
            String path = this.mediaItems.get(selected.get(i)).getPath();

            if (StatusConstants.downloadsEnabled) {
                saveVideoToGallery(path);
            } else if (StatusConstants.statusesLoaded){
                saveVideoToBusinessGallery(path);
            }else{
                copyRecursive(path, StatusFileUtils.defaultDirectory);
            }
        }
    }

    /**
     * Starts the action mode only once, so later calls just toggle the position. The host activity
     * must be an AppCompatActivity for the cast to succeed.
     */
    public void startSelectionMode(int position) {
        if (this.actionMode == null) {
            this.actionMode = ((androidx.appcompat.app.AppCompatActivity)this.getActivity()).startSupportActionMode(this.actionModeCallback);
        }

        this.updateSelection(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before loadStatuses, which reads recyclerView, helperCard and
        // videosContainer.
        this.recyclerView = view.findViewById(R.id.recyclerViewVideo);
        this.helperCard = view.findViewById(R.id.cvHelper);
        this.installButtonLayout = view.findViewById(R.id.rel_btn_install);
        this.installNowLayout = view.findViewById(R.id.lin_install_now);
        this.videosContainer = view.findViewById(R.id.videos_container);
        // Installs a VM policy built with no detections enabled, replacing any VM policy already
        // set for the whole process.
        StrictMode.VmPolicy policy = (new StrictMode.VmPolicy.Builder()).build();
        StrictMode.setVmPolicy(policy);
        // GridLayoutManager extends LinearLayoutManager, which is why the scroll restore in
        // onResume can cast to it.
        this.recyclerView.setHasFixedSize(true);
        // A grid of two columns. The scroll restore in onResume casts to LinearLayoutManager, which
        // GridLayoutManager extends.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
        this.loadStatuses();
        // Chooses between the grid and the helper card from the result of the load just above.
        if (!this.mediaItems.isEmpty() && this.mediaItems.size() > 0) {
            this.helperCard.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        } else {
            this.helperCard.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            Button openButton = this.helperCard.findViewById(R.id.open_whats_app);
            openButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", VideoStatusFragment.this.requireContext())) {
                        StatusFileUtils.openWhatsAppBusiness(VideoStatusFragment.this.requireContext());
                    } else {
                        VideoStatusFragment.this.installNowLayout.setVisibility(View.VISIBLE);
                        VideoStatusFragment.this.installButtonLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View installView) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en"));
                                    VideoStatusFragment.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }

        // super.onViewCreated is called only after loading and the visibility setup.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hides the grid and shows the helper card. Its button opens the source app when the package
     * is installed; otherwise it reveals the install layout, whose click sends an ACTION_VIEW
     * intent for the store listing. Any exception from startActivity, such as no app handling the
     * intent, is printed.
     */
    public void showWhatsAppInstallPrompt() {
        this.helperCard.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        Button openButton = this.helperCard.findViewById(R.id.open_whats_app);
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", VideoStatusFragment.this.requireContext())) {
                    StatusFileUtils.openWhatsAppBusiness(VideoStatusFragment.this.requireContext());
                } else {
                    VideoStatusFragment.this.installNowLayout.setVisibility(View.VISIBLE);
                    VideoStatusFragment.this.installButtonLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b&hl=en"));
                                VideoStatusFragment.this.startActivity(intent);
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
     * Collects the selected items' paths and passes them to StatusFileUtils.shareVideos.
     */
    public void shareSelected() {
        List<Integer> selected = this.adapter.getSelectedPositions();
        ArrayList<String> selectedPaths = new ArrayList<>();

        // Walks the positions backwards, so the path list is reversed: positions [0, 2, 5] give
        // the paths of items 5, 2 and 0.
        for (int i = selected.size() - 1; i >= 0; i--) {
            selectedPaths.add(this.mediaItems.get(selected.get(i)).getPath());
        }

        StatusFileUtils.shareVideos(selectedPaths, this.requireContext());
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check happens at run time and the original
        // throwable is thrown unchanged. The RuntimeException return type lets callers write
        // "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Drives the contextual toolbar: it inflates the menu, routes download, share and cancel, and
     * resets selection state when the mode ends.
     */
    private class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
        private ActionModeCallback() {
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed by invalidate.
            return false;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // Runs on every finish, including when updateSelection reaches zero. The host activity
            // must be a BSActivity for the status-bar restore.
            VideoStatusFragment.this.adapter.clearSelections();
            VideoStatusFragment.this.actionMode = null;
            StatusBarUtils.restoreStatusBar((BSActivity) VideoStatusFragment.this.getActivity());
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            // Download also resets the host's selection bar, and share runs shareSelected; both
            // then fall through to finish. Cancel finishes at once, and any other item returns
            // false so it is handled elsewhere.
            int itemId = item.getItemId();
            if (itemId == R.id.toolbar_download) {
                try {
                    VideoStatusFragment.this.downloadSelected();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                ((BSActivity) VideoStatusFragment.this.requireActivity()).resetSelectionBar();
            } else {
                if (itemId != R.id.toolbar_share) {
                    if (itemId != R.id.toolbar_cancel) {
                        return false;
                    }
                    mode.finish();
                    return true;
                }

                VideoStatusFragment.this.shareSelected();
            }

            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // Returning true lets the action mode start with the inflated download, share and
            // cancel items.
            mode.getMenuInflater().inflate(R.menu.status_menus_toolbar, menu);
            return true;
        }
    }
}
