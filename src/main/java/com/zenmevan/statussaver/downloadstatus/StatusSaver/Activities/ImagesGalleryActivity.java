/*
 * Shows the .jpg and .mp4 files of one of three saved-status folders in a swipeable pager, and
 * lets the user share, repost or delete the item on screen. onCreate reads the chosen source and
 * the start index from the intent. A scan method then picks the folder for the running API level
 * and, if it exists, lists it on a worker thread into mediaList. The result is posted back to the
 * main thread, where a setup method builds the adapter and jumps to the start index. The button
 * actions are bound from the pager's scroll callback to whichever item it reports.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.adapter.StatusPagerAdapter2;
import com.zenmevan.statussaver.downloadstatus.adapter.DepthPageTransformer;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;
import com.zenmevan.statussaver.downloadstatus.media.StatusProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagesGalleryActivity extends AppCompatActivity {
    /**
     * Created with the activity on the main thread, so runnables posted from the worker threads
     * run on the main thread, where the pager may be changed.
     */
    private final Handler handler = new Handler();
    /**
     * Filled on a worker thread by a load method and read on the main thread by the adapter and
     * the scroll callback. It is cleared before each refill, so a second scan replaces the list
     * rather than adding to it.
     */
    public final List<StatusItem> mediaList = new ArrayList<>();
    /**
     * Index into mediaList after sorting and filtering, taken from the StringPos extra.
     * Bundle.getInt gives 0 when that key is absent.
     */
    int currentPosition;
    Bundle extras;
    /**
     * Set to the start item by the setup methods; stays null when the intent has no extras.
     */
    StatusItem media;
    StatusPagerAdapter2 photoPagerAdapter;
    /**
     * Written by a scan method on the main thread and read by the matching load method on its
     * worker thread; each scan overwrites it.
     */
    File statusDirectory;
    StatusProgressDialog progressDialog;
    ViewPager viewPager;
    ImageView repostButton, shareButton, deleteButton, backButton;
    private FrameLayout adContainer;
    /**
     * Holds the saveExtra value. Only WSave, BSave and GBSave start a scan; any other value leaves
     * the pager with no adapter.
     */
    String gallerySelection;

    // Saved files live under Pictures above API 29, under DCIM on API 29, and in the legacy folder below.
    private void scanBusinessFolder(int height, int width) {
        File file;
        // For example, API 30 picks the Pictures subfolder, API 29 the DCIM one, and API 28 the
        // path in StatusFileUtils.defaultDirectory.
        if (Build.VERSION.SDK_INT > 29) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Business Status Saver");
        } else if (Build.VERSION.SDK_INT != 29) {
            file = new File(StatusFileUtils.defaultDirectory);
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Business Status Saver");
        }
        this.statusDirectory = file;
        // A missing folder starts no thread. The list then stays empty, no adapter is set, and
        // neither the setup method nor the empty hook runs.
        if (this.statusDirectory.exists()) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    ImagesGalleryActivity.this.loadBusinessFiles(height, width);
                }
            }).start();
        }

    }
    /**
     * Chooses the folder by API level in the same way as scanBusinessFolder, but with its own
     * subfolder name, and uses StatusFileUtils.savedDirectory below API 29.
     */
    private void scanWhatsappFolder(int height, int width) {
        File file;
        if (Build.VERSION.SDK_INT > 29) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Whatsapp Status Saver");
        } else if (Build.VERSION.SDK_INT != 29) {
            file = new File(StatusFileUtils.savedDirectory);
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Whatsapp Status Saver");
        }
        this.statusDirectory = file;
        if (this.statusDirectory.exists()) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    ImagesGalleryActivity.this.loadWhatsappFiles(height, width);
                }
            }).start();
        }

    }

    /**
     * Uses one fixed path on every API level, unlike the two scan methods above.
     */
    private void scanGbFolder(int height, int width) {
        this.statusDirectory = new File(StatusFileUtils.alternateSaveDirectory);
        if (this.statusDirectory.exists()) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    ImagesGalleryActivity.this.loadGbFiles(height, width);
                }
            }).start();
        }

    }

    /**
     * Posted to the main thread when a folder lists no entries. All three empty hooks have empty
     * bodies, so an empty folder leaves the pager without an adapter.
     */
    static void onBusinessEmpty() {
    }

    static void onWhatsappEmpty() {
    }

    static void onGbEmpty() {
    }

    /**
     * Reports presence by whether getPackageInfo throws NameNotFoundException; the flags value 0
     * asks for no extra package detail.
     */
    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the main thread after loadBusinessFiles has filled mediaList, and passes the screen
     * size measured in onCreate to the adapter. The three setup methods have identical bodies.
     */
    public void setupBusinessPager(int heightPixels, int widthPixels) {
        try {
            this.photoPagerAdapter = new StatusPagerAdapter2(this, this.mediaList, heightPixels, widthPixels);
            this.viewPager.setPageTransformer(true, new DepthPageTransformer());
            this.viewPager.setAdapter(this.photoPagerAdapter);
            // Assumes StringPos indexes this same sorted, filtered list. If the index is out of
            // range, or the list is empty because no file matched, get throws after the adapter is
            // already set. The catch only prints the error, and media keeps its old value.
            this.viewPager.setCurrentItem(this.currentPosition);
            this.media = this.mediaList.get(this.currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread. listFiles returns null when the path is not a readable directory,
     * and that case goes to the empty hook, just like a folder with no entries.
     */
    public void loadBusinessFiles(int height, int width) {
        File[] files = this.statusDirectory.listFiles();
        if (files != null && files.length > 0) {
            this.mediaList.clear();
            // File.compareTo orders by pathname, so the pager order, and with it the meaning of
            // currentPosition, follows lexicographic names: for example, 10.jpg comes before
            // 9.jpg.
            Arrays.sort(files);
            for (File file : files) {
                // The suffix test is case-sensitive: x.JPG and x.png are skipped. A folder that
                // holds only such files still reaches the setup method, with an empty list.
                if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                    StatusItem statusItem = new StatusItem(file, file.getName(), file.getAbsolutePath());
                    this.mediaList.add(statusItem);
                }
            }
            // Setup is posted rather than called directly because views may be changed only on the
            // thread that created them.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ImagesGalleryActivity.this.setupBusinessPager(height, width);
                }
            });
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                ImagesGalleryActivity.onBusinessEmpty();
            }
        });
    }

    public void setupWhatsappPager(int heightPixels, int widthPixels) {
        try {
            this.photoPagerAdapter = new StatusPagerAdapter2(this, this.mediaList, heightPixels, widthPixels);
            this.viewPager.setPageTransformer(true, new DepthPageTransformer());
            this.viewPager.setAdapter(this.photoPagerAdapter);
            this.viewPager.setCurrentItem(this.currentPosition);
            this.media = this.mediaList.get(this.currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists, sorts and filters like loadBusinessFiles, reading whichever folder scanWhatsappFolder
     * stored in statusDirectory.
     */
    public void loadWhatsappFiles(int height, int width) {
        File[] files = this.statusDirectory.listFiles();
        if (files != null && files.length > 0) {
            this.mediaList.clear();
            Arrays.sort(files);
            for (File file : files) {
                if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                    StatusItem statusItem = new StatusItem(file, file.getName(), file.getAbsolutePath());
                    this.mediaList.add(statusItem);
                }
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ImagesGalleryActivity.this.setupWhatsappPager(height, width);
                }
            });
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                ImagesGalleryActivity.onWhatsappEmpty();
            }
        });
    }

    public void setupGbPager(int heightPixels, int widthPixels) {
        try {
            this.photoPagerAdapter = new StatusPagerAdapter2(this, this.mediaList, heightPixels, widthPixels);
            this.viewPager.setPageTransformer(true, new DepthPageTransformer());
            this.viewPager.setAdapter(this.photoPagerAdapter);
            this.viewPager.setCurrentItem(this.currentPosition);
            this.media = this.mediaList.get(this.currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists, sorts and filters like the other two load methods, over the fixed folder set by
     * scanGbFolder.
     */
    public void loadGbFiles(int height, int width) {
        File[] files = this.statusDirectory.listFiles();
        if (files != null && files.length > 0) {
            this.mediaList.clear();
            Arrays.sort(files);
            for (File file : files) {
                if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                    StatusItem statusItem = new StatusItem(file, file.getName(), file.getAbsolutePath());
                    this.mediaList.add(statusItem);
                }
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ImagesGalleryActivity.this.setupGbPager(height, width);
                }
            });
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                ImagesGalleryActivity.onGbEmpty();
            }
        });
    }

    /**
     * Builds the banner and views, then starts at most one folder scan, chosen by the saveExtra
     * value. The scan finishes asynchronously, so the pager can still be empty when onCreate
     * returns.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_gallery_photos1);
        adContainer = findViewById(R.id.ad_view_container);
        // The banner is added to its container before loadBanner is called; all of its listener
        // callbacks are empty.
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        adContainer.addView(banner);
        banner.setBannerListener(new BannerListener() {
            public void onBannerAdLoaded() {
            }

            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            }

            public void onBannerAdClicked() {
            }

            public void onBannerAdScreenPresented() {
            }

            public void onBannerAdScreenDismissed() {
            }

            public void onBannerAdLeftApplication() {
            }
        });
        IronSource.loadBanner(banner);
        this.viewPager = findViewById(R.id.view_pager);
        this.repostButton = findViewById(R.id.repost);
        this.shareButton = findViewById(R.id.share);
        this.deleteButton = findViewById(R.id.delete);
        this.backButton = findViewById(R.id.back);
        this.progressDialog = new StatusProgressDialog(this);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImagesGalleryActivity.this.onBackPressed();
            }
        });
        Intent intent = getIntent();
        this.extras = getIntent().getExtras();
        // Screen pixels are measured once here and passed through the scan, load and setup methods
        // to the adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        if (this.extras == null) {
            this.media = null;
        } else {
            this.gallerySelection = intent.getStringExtra("saveExtra");
            if ("WSave".equals(this.gallerySelection)) {
                Log.d("TAG", "WSave: " + this.gallerySelection);
                this.currentPosition = this.extras.getInt("StringPos");
                scanWhatsappFolder(heightPixels, widthPixels);
            } else if ("BSave".equals(this.gallerySelection)) {
                this.currentPosition = this.extras.getInt("StringPos");
                scanBusinessFolder(heightPixels, widthPixels);
            } else if ("GBSave".equals(this.gallerySelection)) {
                this.currentPosition = this.extras.getInt("StringPos");
                scanGbFolder(heightPixels, widthPixels);
            }
        }
        // Share, repost and delete listeners are bound inside onPageScrolled rather than once, so
        // every callback rebinds them to the item at the reported position. During a drag
        // ViewPager reports the left-hand page: for example, position 3 while moving from page 3
        // to page 4, then 4 once it settles. These three buttons get no listener anywhere else.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // mediaItem is captured by the click listeners below, so each action works on the
                // item bound by the latest scroll callback.
                StatusItem mediaItem = ImagesGalleryActivity.this.mediaList.get(position);
                ImagesGalleryActivity.this.shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The MIME type depends only on isVideo.
                        share.setType(mediaItem.isVideo() ? "video/*" : "image/jpg");
                        // getShareUri turns the absolute path into the URI placed in EXTRA_STREAM.
                        share.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(mediaItem.getFile().getAbsolutePath(), ImagesGalleryActivity.this));
                        ImagesGalleryActivity.this.startActivity(Intent.createChooser(share, "Share image"));
                    }
                });
                ImagesGalleryActivity.this.repostButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PackageManager packageManager = ImagesGalleryActivity.this.getPackageManager();
                        boolean isWhatsappPackageInstalled = ImagesGalleryActivity.this.isPackageInstalled("com.whatsapp", packageManager);
                        boolean isBusinessPackageInstalled = ImagesGalleryActivity.this.isPackageInstalled("com.whatsapp.w4b", packageManager);
                        boolean isGbPackageInstalled = ImagesGalleryActivity.this.isPackageInstalled("com.gbwhatsapp", packageManager);
                        // Each installed client gets its own SEND intent, so when more than one is
                        // installed, several activities start one after another.
                        if (isWhatsappPackageInstalled) {
                            try {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.whatsapp");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(mediaItem.getFile().getAbsolutePath(), ImagesGalleryActivity.this));
                                shareIntent.setType(mediaItem.isVideo() ? "video/*" : "image/jpeg");
                                // Lets the receiving app read the shared URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ImagesGalleryActivity.this.startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ImagesGalleryActivity.this.getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (isBusinessPackageInstalled) {
                            try {
                                Intent businessIntent = new Intent();
                                businessIntent.setAction(Intent.ACTION_SEND);
                                businessIntent.setPackage("com.whatsapp.w4b");
                                businessIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(mediaItem.getFile().getAbsolutePath(), ImagesGalleryActivity.this));
                                businessIntent.setType(mediaItem.isVideo() ? "video/*" : "image/jpeg");
                                businessIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ImagesGalleryActivity.this.startActivity(businessIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ImagesGalleryActivity.this.getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (isGbPackageInstalled) {
                            try {
                                Intent gbIntent = new Intent();
                                gbIntent.setAction(Intent.ACTION_SEND);
                                gbIntent.setPackage("com.gbwhatsapp");
                                gbIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(mediaItem.getFile().getAbsolutePath(), ImagesGalleryActivity.this));
                                gbIntent.setType(mediaItem.isVideo() ? "video/*" : "image/jpeg");
                                gbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ImagesGalleryActivity.this.startActivity(gbIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ImagesGalleryActivity.this.getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                ImagesGalleryActivity.this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The positive button deletes the file and then closes the activity
                        // whether or not File.delete returned true; the negative button only
                        // dismisses the dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(ImagesGalleryActivity.this).setMessage(R.string.delet_status_one).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    new File(mediaItem.getFile().getAbsolutePath()).delete();
                                } catch (Exception e) {
                                    Log.e("tag", e.getMessage());
                                }
                                ImagesGalleryActivity.this.finish();
                            }
                        }).setNegativeButton(R.string.dismiss, null).create();
                        // The colour is set in onShow because AlertDialog creates its buttons only
                        // when it is shown, and getButton returns null before that.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            public final void onShow(DialogInterface dialogInterface) {
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                            }
                        });
                        dialog.show();
                    }
                });
            }

            public void onPageSelected(int position) {
            }

            public void onPageScrollStateChanged(int position) {
            }
        });
    }
}
