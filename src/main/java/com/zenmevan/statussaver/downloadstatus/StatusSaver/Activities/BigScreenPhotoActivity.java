/*
 * Shows status images full-screen in a swipeable pager, with back, share, repost and download
 * actions and a banner ad. onCreate reads the isFrom extra to pick one of three status folders,
 * records the start index and a numeric sourceType, and starts a worker thread that lists and
 * filters that folder into mediaList. The worker posts to mainHandler, whose show method builds a
 * StatusPagerAdapter2 from mediaList and the screen size and moves the pager to the start index.
 * PageChangeListener later reads mediaList and sourceType and calls back into the share and save
 * helpers here.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BigScreenPhotoActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. The scan threads use it to hand results back, because the pager and Toasts must be
     * touched on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Start index taken from an intent extra (default 0). Each show method moves the pager to it
     * and reads currentItem from mediaList at that index.
     */
    int position;
    StatusPagerAdapter2 adapter;
    ViewPager imagePager;
    ImageView backButton, repostButton, shareButton, downloadButton;
    StatusItem currentItem;
    public RelativeLayout imageContainer;
    /**
     * Filled by the scan methods on a worker thread and read by the adapter and PageChangeListener
     * on the main thread. showCachedImages may replace it with the shared StatusConstants.statuses
     * list.
     */
    public List<StatusItem> mediaList = new ArrayList<>();
    // 3 = WhatsApp, 4 = WhatsApp Business, 5 = GB WhatsApp
    int sourceType;

    private FrameLayout adContainer;

    /**
     * When the Business status folder is missing, this falls back to StatusConstants.statuses
     * rather than showing an error.
     */
    private void loadBusinessImages(int height, int width) {
        Thread imagesThread;
        // The existence check runs on the calling main thread; only the listing, or the hand-off
        // to loadCachedImages, runs on the new thread.
        if (StatusFileUtils.businessStatusDir.exists()) {
            Log.d("TAG", "getImagesListDirectory: ");
            imagesThread = new Thread(() -> scanBusinessFiles(height, width));
        } else
            imagesThread = new Thread(() -> loadCachedImages(height, width));
        imagesThread.start();
    }

    /**
     * Unlike the other two loaders, a missing folder here only shows a toast and starts no thread,
     * so the pager never gets an adapter and mediaList stays empty.
     */
    private void loadGbImages(int height, int width) {
        Thread imagesThread;
        if (StatusFileUtils.gbWhatsAppStatusDir.exists()) {
            Log.d("TAG", "getImagesListDirectory: ");
            imagesThread = new Thread(() -> scanGbFiles(height, width));
            imagesThread.start();
        } else
            Toast.makeText(getApplicationContext(), "Cant find WhatsApp Dir", Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * A missing folder falls back to StatusConstants.statuses through loadCachedImages, the same
     * as the business loader.
     */
    private void loadWhatsappImages(int height, int width) {
        Thread imagesThread;
        if (StatusFileUtils.whatsAppStatusDir.exists()) {
            imagesThread = new Thread(() -> scanWhatsappFiles(height, width));
        } else
            imagesThread = new Thread(() -> loadCachedImages(height, width));
        imagesThread.start();
    }

    /**
     * Reports com.whatsapp and com.whatsapp.w4b as installed without asking the PackageManager.
     * Any other name counts only if getPackageInfo finds it, and NameNotFoundException gives
     * false. For those two names, repostToApps therefore learns of an absent app only when
     * startActivity throws.
     */
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        if (packagename.equals("com.whatsapp") || packagename.equals("com.whatsapp.w4b")) {
            return true;
        } else {
            try {
                packageManager.getPackageInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Runs on a worker thread. listFiles returns null when the folder can't be read, and both null
     * and an empty folder lead to notifyBusinessDirMissing. Files are sorted by path and kept only
     * when StatusItem says they are not video and the name ends in ".jpg", case-sensitively. For
     * example, a.jpg, b.mp4 and c.JPG leave only a.jpg. A folder with no matching file still
     * reaches showBusinessImages, with an empty list.
     */
    public void scanBusinessFiles(int height, int width) {
        File[] listFiles = StatusFileUtils.businessStatusDir.listFiles();
        mediaList.clear();
        if (listFiles != null && listFiles.length > 0) {
            Arrays.sort(listFiles);
            for (File file : listFiles) {
                StatusItem statusItem = new StatusItem(file, file.getName(), file.getAbsolutePath());
                if (!statusItem.isVideo() && statusItem.getName().endsWith(".jpg")) {
                    Log.d("TAG", "AddgetImagesList: ");
                    mediaList.add(statusItem);
                }
            }

            // Posting defers the UI work until onCreate has returned, by which point imagePager
            // has been assigned.
            mainHandler.post(() -> showBusinessImages(height, width));
        } else mainHandler.post(this::notifyBusinessDirMissing);
    }

    /**
     * Runs on the main thread. If position is past the end of the filtered list, mediaList.get
     * throws after the adapter is already set. The catch swallows it, so the pager keeps the page
     * setCurrentItem chose and currentItem keeps its old value.
     */
    public void showBusinessImages(int height, int width) {
        try {
            adapter = new StatusPagerAdapter2(BigScreenPhotoActivity.this, mediaList, height, width);
            imagePager.setPageTransformer(true, new DepthPageTransformer());
            imagePager.setAdapter(adapter);
            imagePager.setCurrentItem(position);
            currentItem = mediaList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyBusinessDirMissing() {
        Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as showBusinessImages, posted from scanGbFiles; an out-of-range position is
     * absorbed the same way.
     */
    public void showGbImages(int height, int width) {
        try {
            adapter = new StatusPagerAdapter2(BigScreenPhotoActivity.this, mediaList, height, width);
            imagePager.setPageTransformer(true, new DepthPageTransformer());
            imagePager.setAdapter(adapter);
            imagePager.setCurrentItem(position);
            currentItem = mediaList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyGbDirMissing() {
        Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same listing, path sort and ".jpg" filter as scanBusinessFiles, over the GB folder. An
     * unreadable or empty folder posts notifyGbDirMissing instead.
     */
    public void scanGbFiles(int height, int width) {
        File[] listFiles = StatusFileUtils.gbWhatsAppStatusDir.listFiles();
        mediaList.clear();
        if (listFiles != null && listFiles.length > 0) {
            Arrays.sort(listFiles);
            for (File file : listFiles) {
                StatusItem statusItem = new StatusItem(file, file.getName(), file.getAbsolutePath()
                );
                if (!statusItem.isVideo() && statusItem.getName().endsWith(".jpg")) {
                    Log.d("TAG", "AddgetImagesList: ");
                    mediaList.add(statusItem);
                }
            }
            mainHandler.post(() -> showGbImages(height, width));
        } else mainHandler.post(this::notifyGbDirMissing);
    }

    public void showWhatsappImages(int height, int width) {
        try {
            adapter = new StatusPagerAdapter2(BigScreenPhotoActivity.this, mediaList, height, width);
            imagePager.setPageTransformer(true, new DepthPageTransformer());
            imagePager.setAdapter(adapter);
            imagePager.setCurrentItem(position);
            currentItem = mediaList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyWhatsappDirMissing() {
        Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same scan as scanBusinessFiles over StatusFileUtils.whatsAppStatusDir, without the debug
     * logging.
     */
    public void scanWhatsappFiles(int height, int width) {
        File[] listFiles = StatusFileUtils.whatsAppStatusDir.listFiles();
        mediaList.clear();
        if (listFiles != null && listFiles.length > 0) {
            Arrays.sort(listFiles);
            for (File file : listFiles) {
                StatusItem statusItem = new StatusItem(file, file.getName(), file.getAbsolutePath());
                if (!statusItem.isVideo() && statusItem.getName().endsWith(".jpg")) {
                    mediaList.add(statusItem);
                }
            }
            mainHandler.post(() -> showWhatsappImages(height, width));
        } else mainHandler.post(this::notifyWhatsappDirMissing);
    }

    /**
     * Replaces mediaList with the shared StatusConstants.statuses reference. The clear() runs on
     * the old list first, and later scans would then clear the shared list itself.
     */
    public void showCachedImages(int height, int width) {
        try {
            mediaList.clear();
            mediaList = StatusConstants.statuses;
            adapter = new StatusPagerAdapter2(BigScreenPhotoActivity.this, mediaList, height, width);
            imagePager.setPageTransformer(true, new DepthPageTransformer());
            imagePager.setAdapter(adapter);
            imagePager.setCurrentItem(position);
            // An empty or short StatusConstants.statuses makes this get throw into the catch.
            currentItem = mediaList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only posts to the main thread, so the loaders' thread ends right after starting.
     */
    public void loadCachedImages(int height, int width) {
        mainHandler.post(() -> showCachedImages(height, width));
    }

    /**
     * Builds a JPEG send intent limited to the com.whatsapp package. insertImage stores the bitmap
     * in the shared MediaStore image collection and returns a URI string, which becomes
     * EXTRA_STREAM; the intent is then wrapped in a chooser. The title is "IMG_" plus the current
     * time on API 29 and "Share" on other levels. Any exception ends in the "Something went wrong"
     * toast.
     */
    public void shareToWhatsapp(Context context, Bitmap bitmap) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            whatsappIntent.setType("image/jpeg");
            OutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            String path = Build.VERSION.SDK_INT == 29 ? MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + Calendar.getInstance().getTime(), null) : MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Share", null);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            context.startActivity(Intent.createChooser(whatsappIntent, "Select"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("lolo", "Error : " + e.getMessage());
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap through MediaStore as a new full-quality JPEG in a "Business Status Saver"
     * folder: under DCIM on API 29, under Pictures on API 30 and above. Below API 29 the whole
     * body is skipped and no toast appears. The display name is the current millisecond time plus
     * ".jpg", so two saves in the same millisecond request the same name. Any exception from
     * insert, the stream cast or compress shows "Image Not Saved".
     */
    public void saveToBusinessFolder(Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Build.VERSION.SDK_INT == 29 ? Environment.DIRECTORY_DCIM + File.separator + "Business Status Saver" : Environment.DIRECTORY_PICTURES + File.separator + "Business Status Saver");
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
            Log.d("onBtnSavePng", e.toString());
        }
    }

    /**
     * Same steps as saveToBusinessFolder, with the folder named "Whatsapp Status Saver".
     */
    public void saveToWhatsappFolder(Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Build.VERSION.SDK_INT == 29 ? Environment.DIRECTORY_DCIM + File.separator + "Whatsapp Status Saver" : Environment.DIRECTORY_PICTURES + File.separator + "Whatsapp Status Saver");
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
            Log.d("onBtnSavePng", e.toString());
        }
    }

    /**
     * Same MediaStore insert and chooser as shareToWhatsapp, but with no target package, so every
     * app accepting image/jpeg is offered.
     */
    public void shareImage(Context context, Bitmap bitmap) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("image/jpeg");
            OutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            String path = Build.VERSION.SDK_INT == 29 ? MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + Calendar.getInstance().getTime(), null) : MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Share", null);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            context.startActivity(Intent.createChooser(shareIntent, "Select"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("lolo", "Error : " + e.getMessage());
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the views and banner, reads the source from the intent and starts the matching
     * loader, then attaches PageChangeListener to the pager. With no extras, or an isFrom other
     * than WIF, BIF or GBIF, nothing loads and sourceType stays 0, so downloadItem does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_big_photo_image1);
        imageContainer = findViewById(R.id.image_container);
        backButton = findViewById(R.id.back);
        repostButton = findViewById(R.id.repost);
        shareButton = findViewById(R.id.share);
        downloadButton = findViewById(R.id.download);

        adContainer = findViewById(R.id.ad_view_container);

// Create a banner ad. Set the second parameter to your preferred banner size.
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);

// Add the created banner to a FrameLayout of your activity
        adContainer.addView(banner);

        // Every callback is empty, so the banner's load result has no effect on this screen.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onBannerAdClicked() {
            }

            @Override
            public void onBannerAdScreenPresented() {
            }

            @Override
            public void onBannerAdScreenDismissed() {
            }

            @Override
            public void onBannerAdLeftApplication() {
            }
        });

        IronSource.loadBanner(banner);

        Intent intent = getIntent();
        Log.d("TAG", "onCreate: " + intent);
        // The full display size in pixels is passed through each loader to StatusPagerAdapter2.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        if (intent.getExtras() != null) {
            // Each source reads its start index from its own extra key and sets the sourceType
            // that downloadItem later switches on.
            String isFrom = intent.getStringExtra("isFrom");
            if ("WIF".equals(isFrom)) {
                Log.d("TAG", "Whatsapp");
                position = intent.getIntExtra("My_Image", 0);
                sourceType = 3;
                loadWhatsappImages(height, width);
            } else if ("BIF".equals(isFrom)) {
                Log.d("TAG", "Business Whatsapp");
                position = intent.getIntExtra("My_Business_Image", 0);
                sourceType = 4;
                loadBusinessImages(height, width);
            } else if ("GBIF".equals(isFrom)) {
                Log.d("TAG", "Business Whatsapp");
                sourceType = 5;
                position = intent.getIntExtra("My_Gb_Image", 0);
                loadGbImages(height, width);
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigScreenPhotoActivity.this.onBackPressed();
            }
        });

        // Assigned after the loaders start. Their results arrive through mainHandler and so run
        // only after onCreate returns, when this field is set.
        imagePager = findViewById(R.id.view_pager);
        // The listener keeps the launch intent so repostToApps can read isFrom again.
        imagePager.addOnPageChangeListener(new PageChangeListener(this, intent));
    }
}
