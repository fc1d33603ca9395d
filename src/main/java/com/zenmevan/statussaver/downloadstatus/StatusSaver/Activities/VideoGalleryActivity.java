/*
 * Shows one saved video as a still thumbnail, with actions to play, share, repost to installed
 * messaging clients, or delete it. The file path comes from the save_video extra and is read once
 * in onCreate, and every action reuses that stored path. Playing hands the path to
 * PlayNowVideoActivity as videoFull. Deleting removes the file and closes the screen.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusProgressDialog;

import java.io.File;

public class VideoGalleryActivity extends AppCompatActivity {

    ImageView deleteButton, repostButton, shareButton, backButton;
    StatusProgressDialog progressDialog;
    ImageView thumbnailView;
    Bundle extras;
    /**
     * Filesystem path from the save_video extra; it stays null when the intent has no extras, and
     * every action below then passes null on.
     */
    String videoPath;
    private FrameLayout adContainer;

    /**
     * Public and taking a View, the form that an android:onClick layout attribute calls. It
     * forwards the path unchanged as the videoFull extra.
     */
    public void PlayActivity(View view) {
        startActivity(new Intent(this, PlayNowVideoActivity.class).putExtra("videoFull", this.videoPath));
    }

    /**
     * Returns true unless getPackageInfo throws NameNotFoundException for the package name.
     */
    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_gallery_vids1);
        adContainer = findViewById(R.id.ad_view_container);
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
        this.thumbnailView = findViewById(R.id.save_imageVideo);
        this.progressDialog = new StatusProgressDialog(this);
        this.backButton = findViewById(R.id.back);
        this.repostButton = findViewById(R.id.repost);
        this.shareButton = findViewById(R.id.share);
        this.deleteButton = findViewById(R.id.delete);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoGalleryActivity.this.onBackPressed();
            }
        });
        this.extras = getIntent().getExtras();
        // getString returns null when the key is missing, the same result as having no extras.
        if (getIntent().getExtras() != null) {
            this.videoPath = this.extras.getString("save_video");
        }
        // Glide decodes a frame of the local video file for the thumbnail, and loads it
        // asynchronously.
        Glide.with(this).load(this.videoPath).into(this.thumbnailView);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                VideoGalleryActivity.this.startActivity(Intent.createChooser(share, "Share image"));
            }
        });

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The positive button deletes the file at videoPath and then finishes the activity
                // whether or not File.delete returned true; the negative button only dismisses the
                // dialog.
                final AlertDialog dialog = new AlertDialog.Builder(VideoGalleryActivity.this).setMessage(R.string.delet_status_one).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            new File(VideoGalleryActivity.this.videoPath).delete();
                        } catch (Exception e) {
                            Log.e("tag", e.getMessage());
                        }
                        VideoGalleryActivity.this.finish();
                    }
                }).setNegativeButton(R.string.dismiss, null).create();
                // Set in onShow because the dialog's buttons exist only once it is shown;
                // getButton returns null before then.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public final void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                    }
                });
                dialog.show();
            }
        });
        // Each installed client gets its own SEND intent, so with two clients installed, two
        // activities start one after the other. Unlike the image gallery, a failed start here is
        // only printed, with no toast.
        this.repostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PackageManager packageManager = VideoGalleryActivity.this.getPackageManager();
                boolean isWhatsappInstalled = VideoGalleryActivity.this.isPackageInstalled("com.whatsapp", packageManager);
                boolean isBusinessInstalled = VideoGalleryActivity.this.isPackageInstalled("com.whatsapp.w4b", packageManager);
                boolean isGbInstalled = VideoGalleryActivity.this.isPackageInstalled("com.gbwhatsapp", packageManager);
                if (isWhatsappInstalled) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                        shareIntent.setType("video/*");
                        // Lets the receiving app read the URI produced by getShareUri.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        VideoGalleryActivity.this.startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isBusinessInstalled) {
                    try {
                        Intent businessIntent = new Intent();
                        businessIntent.setAction(Intent.ACTION_SEND);
                        businessIntent.setPackage("com.whatsapp.w4b");
                        businessIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                        businessIntent.setType("video/*");
                        businessIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        VideoGalleryActivity.this.startActivity(businessIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isGbInstalled) {
                    try {
                        Intent gbIntent = new Intent();
                        gbIntent.setAction(Intent.ACTION_SEND);
                        gbIntent.setPackage("com.gbwhatsapp");
                        gbIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                        gbIntent.setType("video/*");
                        gbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        VideoGalleryActivity.this.startActivity(gbIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
