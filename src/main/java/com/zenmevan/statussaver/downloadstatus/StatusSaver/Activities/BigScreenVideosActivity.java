/*
 * Shows one status video as a Glide still, with back, share, repost and download buttons and an
 * IronSource banner. onCreate reads the isFromVid tag (WVID, BVID or GBVID) and the
 * StringIneedVideo path, setting mediaType to 1, 2 or 3. Share and repost both turn videoPath into
 * a URI through StatusFileUtils.getShareUri, and repost aims at the package that matches the tag.
 * Download branches on mediaType and SDK level. On API 29 and above, sources 1 and 2 are streamed
 * into a new MediaStore row from a content URI. Source 3, and sources 1 and 2 on older levels, are
 * copied as files into a StatusFileUtils directory and then media-scanned.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class BigScreenVideosActivity extends AppCompatActivity {

    ImageView videoImage, backButton, repostButton, shareButton, downloadButton;
    /**
     * Source kind taken from isFromVid: 1 for WVID, 2 for BVID, 3 for GBVID. It stays 0 when
     * extras are missing or the tag is unknown, and in that case the download button does nothing.
     */
    int mediaType;
    /**
     * Holds either a file path or a content URI string. The MediaStore savers parse it with
     * Uri.parse, while the folder savers wrap it in a File, so the form has to match the branch
     * that download picks.
     */
    String videoPath;
    Bundle extras;
    private FrameLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_big_vids1);
        videoImage = findViewById(R.id.imageVideo);
        backButton = findViewById(R.id.back);
        repostButton = findViewById(R.id.repost);
        shareButton = findViewById(R.id.share);
        downloadButton = findViewById(R.id.download);
        adContainer = findViewById(R.id.ad_view_container);
        // As in the other screens, the banner is added to its container before its listener is set
        // and before loadBanner. Every callback is empty.
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        adContainer.addView(banner);
        banner.setBannerListener(new BannerListener() {
                                     @Override
                                     public void onBannerAdLoaded() {
                                         // This method gets called whenever the ad is ready and presented
                                     }

                                     @Override
                                     public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                                         // This method gets called whenever the Banner ad fails to load
                                     }

                                     @Override
                                     public void onBannerAdClicked() {
                                         // This method gets called when banner ad is clicked
                                     }

                                     @Override
                                     public void onBannerAdScreenPresented() {
                                         // This method gets called when Banner ad is presented on screen
                                     }

                                     @Override
                                     public void onBannerAdScreenDismissed() {
                                         // This method gets called when Banner ad is dismissed from screen
                                     }

                                     @Override
                                     public void onBannerAdLeftApplication() {
                                         // This method gets called when user leaves the app
                                     }
                                 }

        );
        IronSource.loadBanner(banner);

        Intent launchIntent = getIntent();
        // Null when the launch carried no extras; the tag checks below are then skipped and
        // videoPath stays null.
        extras = launchIntent.getExtras();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only these three tags are recognised. Each one reads the same StringIneedVideo key, so
        // the tag decides only mediaType and the later branches.
        if (launchIntent.getExtras() != null) {
            String isFromVid = launchIntent.getStringExtra("isFromVid");
            if ("WVID".equals(isFromVid)) {
                videoPath = extras.getString("StringIneedVideo");
                mediaType = 1;
                Log.d("vid", "onCreate: " + videoPath);
            } else if ("BVID".equals(isFromVid)) {
                videoPath = extras.getString("StringIneedVideo");
                mediaType = 2;
            } else if ("GBVID".equals(isFromVid)) {
                videoPath = extras.getString("StringIneedVideo");
                mediaType = 3;
            }
        }

        // Shows a still of the video here; playback is started separately through PlayActivity.
        Glide.with(BigScreenVideosActivity.this).load(videoPath).into(videoImage);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On API 29 and above, the send intent is started directly with a read grant on
                // the URI, and any exception is only logged. Below API 29 it is wrapped in a
                // chooser titled "Share" without the grant flag and without a catch.
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);

                        shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(videoPath, BigScreenVideosActivity.this));
                        shareIntent.setType("video/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(videoPath, BigScreenVideosActivity.this));
                    startActivity(Intent.createChooser(share, "Share"));
                }


            }
        });

        // The launch intent is passed so that shareToWhatsApp can read the isFromVid tag again.
        repostButton.setOnClickListener(v -> shareToWhatsApp(launchIntent,v));

        downloadButton.setOnClickListener(v -> {

            // The API 29+ branches return early because the MediaStore savers show their own
            // toast; the generic "Successfully Downloaded" toast is shown only on the file-copy
            // paths, once the copy is made.
            if (mediaType == 1) {
                // For source 1, the path decides the target folder. A path containing
                // com.whatsapp.w4b goes to the business MediaStore saver, and any other path goes
                // to the standard one.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (videoPath.contains("com.whatsapp.w4b")) {
                        saveToBusinessMediaStore(videoPath);
                    } else {
                        saveToWhatsAppMediaStore(videoPath);
                    }
                    // These returns skip the generic toast below, because the MediaStore savers
                    // show their own "Downloaded Successfully" message.
                    return;
                } else if (!saveVideoToSavedFolder(videoPath, getApplicationContext())) {
                    return;
                }
            } else if (mediaType == 2) {
                if (Build.VERSION.SDK_INT >= 29) {
                    saveToBusinessMediaStore(videoPath);
                    return;
                } else if (!saveVideoToStatusFolder(videoPath, getApplicationContext())) {
                    return;
                }
            } else if (mediaType == 3) {
                // Source 3 takes the file-copy path on every SDK level.
                if (!saveVideoToGalleryFolder(videoPath, getApplicationContext()))
                    return;
            } else {
                // An unknown mediaType, including 0, saves nothing and shows no message.
                return;
            }
            // Reached only after a folder saver returned true. That saver normally shows "File
            // Saved" first, so the user then sees two toasts in a row.
            Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_LONG).show();

        });


    }

    /**
     * com.whatsapp is reported as installed without asking PackageManager. Any other name is
     * looked up with getPackageInfo, and a NameNotFoundException turns into false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        if (packageName.equals("com.whatsapp")) {
            return true;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A branch runs only when its package is reported installed and the isFromVid tag matches:
     * WVID, BVID and GBVID each go to the package set in their branch. Any other combination does
     * nothing and shows nothing. Because isPackageInstalled always reports com.whatsapp as
     * present, the WVID branch runs whenever that tag is set.
     */
    public void shareToWhatsApp(Intent intent, View view) {
        PackageManager packageManager = getPackageManager();

        boolean isAppInstalled = isPackageInstalled("com.whatsapp", packageManager);
        boolean isBusinessAppInstalled = isPackageInstalled("com.whatsapp.w4b", packageManager);
        boolean isGbAppInstalled = isPackageInstalled("com.gbwhatsapp", packageManager);


        if (isAppInstalled && "WVID".equals(intent.getStringExtra("isFromVid"))) {


            // Both SDK branches build the same targeted intent with a read grant, so the send
            // behaves the same on every level.
            if (Build.VERSION.SDK_INT >= 29) {

                try {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(videoPath, this));
                    shareIntent.setType("video/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(videoPath, this));
                    shareIntent.setType("video/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (isBusinessAppInstalled && "BVID".equals(intent.getStringExtra("isFromVid"))) {
            try {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.whatsapp.w4b");
                shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(videoPath, this));
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } catch (Exception e) {
                // A failed start, such as ActivityNotFoundException when the targeted package
                // cannot take the send, lands here and shows a toast. The WVID branch only logs in
                // the same case.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }

        } else if (isGbAppInstalled && "GBVID".equals(intent.getStringExtra("isFromVid"))) {
            try {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.gbwhatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(videoPath, this));
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } catch (Exception e) {
                // Same fallback as the BVID branch: the error is logged and a short toast is
                // shown.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Public with a View parameter, the signature used for layout android:onClick handlers. It
     * hands videoPath to PlayNowVideoActivity under the "videoFull" key.
     */
    public void PlayActivity(View view) {
        Intent intent = new Intent(BigScreenVideosActivity.this, PlayNowVideoActivity.class);
        intent.putExtra("videoFull", videoPath);
        startActivity(intent);
    }

    /**
     * Copies a file-path video into StatusFileUtils.defaultDirectory under a timestamped name and
     * asks the media scanner to index it. If the copy fails it returns false without a toast.
     */
    public boolean saveVideoToStatusFolder(String path, Context context) {

        File source = new File(path);

        File destDir = new File(StatusFileUtils.defaultDirectory);
        // A failed mkdirs only shows a toast. The copy is still attempted, and the method's result
        // depends on that copy alone.
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        // Names are VID_ plus yyyyMMdd_HHmmss plus .mp4, precise to the second. Two saves into
        // this folder within one second get the same name, and copyFile overwrites the earlier
        // file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        String date = simpleDateFormat.format(new Date());

        String name = "VID_" + date + ".mp4";
        String destFile = destDir + File.separator + name;

        File destination = new File(destFile);

        try {
            org.apache.commons.io.FileUtils.copyFile(source, destination);
            // copyFile keeps the source's modification time. Resetting it to now makes the copy
            // look newly made to anything sorting by date.
            destination.setLastModified(System.currentTimeMillis());
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return false;
        }

        try {
            // On API 19 and above only the new file is scanned. Older levels broadcast
            // MEDIA_MOUNTED for the whole external storage root.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destination);
                intent.setData(contentUri);
                context.sendBroadcast(intent);
            } else {
                String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storagePath)));
            }
            Toast.makeText(getApplicationContext(),
                    "File Saved",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True as soon as the copy succeeded, even if the scan broadcast threw, because that catch
        // falls through to this return.
        return true;
    }

    /**
     * Same steps as saveVideoToStatusFolder, but into StatusFileUtils.savedDirectory. It is used
     * for source 1 below API 29, and a failed copy also logs the exception message.
     */
    public boolean saveVideoToSavedFolder(String path, Context context) {

        File source = new File(path);

        File destDir = new File(StatusFileUtils.savedDirectory);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        String date = simpleDateFormat.format(new Date());

        String name = "VID_" + date + ".mp4";
        String destFile = destDir + File.separator + name;

        File destination = new File(destFile);

        try {
            org.apache.commons.io.FileUtils.copyFile(source, destination);
            destination.setLastModified(System.currentTimeMillis());
        } catch (IOException ioException) {
            Log.d("lolo", "copyData: " + ioException.getMessage());
            ioException.printStackTrace();
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destination);
                intent.setData(contentUri);
                context.sendBroadcast(intent);
            } else {
                String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storagePath)));
            }
            Toast.makeText(getApplicationContext(),
                    "File Saved",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same steps again, into StatusFileUtils.alternateSaveDirectory. Source 3 uses this on every
     * SDK level.
     */
    public boolean saveVideoToGalleryFolder(String path, Context context) {

        File source = new File(path);

        File destDir = new File(StatusFileUtils.alternateSaveDirectory);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        String date = simpleDateFormat.format(new Date());

        String name = "VID_" + date + ".mp4";
        String destFile = destDir + File.separator + name;

        File destination = new File(destFile);

        try {
            org.apache.commons.io.FileUtils.copyFile(source, destination);
            destination.setLastModified(System.currentTimeMillis());
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destination);
                intent.setData(contentUri);
                context.sendBroadcast(intent);
            } else {
                String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storagePath)));
            }
            Toast.makeText(getApplicationContext(),
                    "File Saved",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Streams the content URI in path into a new MediaStore video row named video plus the current
     * milliseconds plus .mp4. The row goes under a DCIM subfolder on API 29 exactly and under a
     * Pictures subfolder on higher levels. The input is opened before the row is inserted, so an
     * unreadable URI fails before any row exists; that IOException only reaches the outer catch
     * and logs.
     */
    private void saveToWhatsAppMediaStore(String path) {
        try {
            InputStream inputStream;

            inputStream = getContentResolver().openInputStream(Uri.parse(path));


            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "video" + System.currentTimeMillis() + ".mp4");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

            // Only API 29 gets DCIM. Later levels keep this Pictures subfolder even though the
            // MIME type is video.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/WhatsApp Status Saver");
            } else {
                //This is the directory in which you want to create file
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WhatsApp Status Saver");
            }

            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

            OutputStream outputStream = resolver.openOutputStream(videoUri);
            try {
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }

                // close the streams
                outputStream.close();
                inputStream.close();
                // The only success message on the API 29+ download path, since the click handler
                // returns before its own toast.
                Toast.makeText(getApplicationContext(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                // On a copy failure the input is closed quietly. The output stream is left for the
                // flush and close that follow the try block.
                IOUtils.closeQuietly(inputStream);
            }
            // Runs after the streams were already closed in the try block; if the copy failed,
            // it closes the output stream.
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveToWhatsAppMediaStore, but with the subfolder "Business Status Saver".
     */
    private void saveToBusinessMediaStore(String path) {
        try {
            InputStream inputStream;

            inputStream = getContentResolver().openInputStream(Uri.parse(path));


            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "video" + System.currentTimeMillis() + ".mp4");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Business Status Saver");
            } else {
                //This is the directory in which you want to create file
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Business Status Saver");
            }

            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

            // Writes into the row inserted just above, so the saved file appears under the chosen
            // RELATIVE_PATH once the bytes are written.
            OutputStream outputStream = resolver.openOutputStream(videoUri);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }

                // close the streams
                outputStream.close();
                inputStream.close();
                // As in the standard saver, this toast is the only success message for business
                // sources on API 29 and above.
                Toast.makeText(getApplicationContext(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.closeQuietly(inputStream);
            }
            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
