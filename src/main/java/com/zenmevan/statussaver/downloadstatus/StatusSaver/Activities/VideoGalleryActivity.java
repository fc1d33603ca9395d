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

/**
 * Shows one saved video, taken from the "save_video" extra, with share, repost, delete and play
 * actions.
 */
public class VideoGalleryActivity extends AppCompatActivity {

    ImageView deleteButton, repostButton, shareButton, backButton;
    StatusProgressDialog statusHelper;
    ImageView thumbnailView;
    Bundle extras;
    String videoPath;
    private FrameLayout adContainer;

    /**
     * Opens the player with the same path string. PlayNowVideoActivity parses it as a URI.
     */
    public void PlayActivity(View view) {
        startActivity(new Intent(this, PlayNowVideoActivity.class).putExtra("videoFull", this.videoPath));
    }

    public boolean isPackageInstalled(String whatsapp, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(whatsapp, 0);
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
        this.statusHelper = new StatusProgressDialog(this);
        this.backButton = findViewById(R.id.back);
        this.repostButton = findViewById(R.id.repost);
        this.shareButton = findViewById(R.id.share);
        this.deleteButton = findViewById(R.id.delete);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoGalleryActivity.this.onBackPressed();
            }
        });
        // Without extras, videoPath stays null. Glide, share and delete all then work with a null
        // path.
        this.extras = getIntent().getExtras();
        if (getIntent().getExtras() != null) {
            this.videoPath = this.extras.getString("save_video");
        }
        // Glide loads the video path into an image view to use as a thumbnail.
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
                final AlertDialog dialog = new AlertDialog.Builder(VideoGalleryActivity.this).setMessage(R.string.delet_status_one).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // The activity closes after deleting whether or not the delete
                            // succeeded.
                            new File(VideoGalleryActivity.this.videoPath).delete();
                        } catch (Exception e) {
                            Log.e("tag", e.getMessage());
                        }
                        VideoGalleryActivity.this.finish();
                    }
                }).setNegativeButton(R.string.dismiss, null).create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public final void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                    }
                });
                dialog.show();
            }
        });
        this.repostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PackageManager packageManager = VideoGalleryActivity.this.getPackageManager();
                // Every installed client among the three receives its own SEND intent, so several
                // may open in turn.
                boolean isPackageInstalled = VideoGalleryActivity.this.isPackageInstalled("com.whatsapp", packageManager);
                boolean isPackageInstalled2 = VideoGalleryActivity.this.isPackageInstalled("com.whatsapp.w4b", packageManager);
                boolean isPackageInstalled3 = VideoGalleryActivity.this.isPackageInstalled("com.gbwhatsapp", packageManager);
                if (isPackageInstalled) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                        shareIntent.setType("video/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        VideoGalleryActivity.this.startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isPackageInstalled2) {
                    try {
                        Intent shareIntent2 = new Intent();
                        shareIntent2.setAction(Intent.ACTION_SEND);
                        shareIntent2.setPackage("com.whatsapp.w4b");
                        shareIntent2.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                        shareIntent2.setType("video/*");
                        shareIntent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        VideoGalleryActivity.this.startActivity(shareIntent2);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (isPackageInstalled3) {
                    try {
                        Intent shareIntent3 = new Intent();
                        shareIntent3.setAction(Intent.ACTION_SEND);
                        shareIntent3.setPackage("com.gbwhatsapp");
                        shareIntent3.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(VideoGalleryActivity.this.videoPath, VideoGalleryActivity.this));
                        shareIntent3.setType("video/*");
                        shareIntent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        VideoGalleryActivity.this.startActivity(shareIntent3);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        });
    }
}
