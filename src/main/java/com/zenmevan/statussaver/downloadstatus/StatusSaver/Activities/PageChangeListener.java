/*
 * Binds per-image actions to the three buttons of BigScreenPhotoActivity as the user swipes, and
 * carries out sharing, reposting and downloading. Each onPageScrolled builds fresh Share, Repost
 * and Download listeners bound to the item at the reported position; those listeners call back
 * into shareItem, repostToApps and downloadItem. The actions read the activity's mediaList and
 * sourceType and the launch intent's isFrom extra. They pass the actual sends and writes to the
 * activity's helpers or to StatusFileUtils. On API 29 and above, images are decoded as bitmaps
 * from the item path parsed as a URI; below that, StatusFileUtils supplies a share URI or makes
 * the copy.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import java.io.IOException;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BigScreenPhotoActivity activity;
    /**
     * The launch intent, whose isFrom extra decides which package repostToApps targets.
     */
    final Intent intent;

    PageChangeListener(BigScreenPhotoActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Called repeatedly while scrolling; position is the leftmost visible page, so the buttons
     * follow that page. It throws if mediaList is shorter than position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        StatusItem statusItem = activity.mediaList.get(position);
        // Each call replaces all three listeners, so a tap acts on the item from the most recent
        // scroll callback. Until a callback arrives, the buttons have no listeners.
        activity.shareButton.setOnClickListener(new ShareClickListener(this, statusItem));
        activity.repostButton.setOnClickListener(new RepostClickListener(this, statusItem));
        activity.downloadButton.setOnClickListener(new DownloadClickListener(this, statusItem));
    }

    /**
     * Empty; button binding is done in onPageScrolled instead.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * On API 29 and above, the item path is parsed as a URI and decoded to a bitmap, which
     * shareImage re-inserts into MediaStore before offering a chooser; a failed decode shows
     * "Something went wrong". Below API 29, the file goes out through the URI from
     * StatusFileUtils.getShareUri with type image/jpg, and no exception is caught on that path.
     */
    public void shareItem(StatusItem statusItem, View view) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getApplicationContext()
                        .getContentResolver(), Uri.parse(statusItem.getPath()
                ));
                activity.shareImage(activity, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(statusItem.getPath(), activity));
            activity.startActivity(Intent.createChooser(shareIntent, "Share image"));
        }
    }

    /**
     * Three independent checks, each needing its package to count as installed and isFrom to
     * match: WIF sends to com.whatsapp, BIF to com.whatsapp.w4b and GBIF to com.gbwhatsapp. Since
     * isFrom holds one value, at most one branch runs, and any other value does nothing. A send
     * that can't start, such as one throwing ActivityNotFoundException, shows the "Whatsapp have
     * not been installed." toast.
     */
    public void repostToApps(Intent intent, StatusItem statusItem, View view) {
        PackageManager packageManager = activity.getPackageManager();
        boolean isWhatsappInstalled = activity.isPackageInstalled("com.whatsapp", packageManager);
        boolean isBusinessInstalled = activity.isPackageInstalled("com.whatsapp.w4b", packageManager);
        boolean isGbInstalled = activity.isPackageInstalled("com.gbwhatsapp", packageManager);
        if (isWhatsappInstalled && "WIF".equals(intent.getStringExtra("isFrom"))) {
            try {
                // Only this branch has an API 29+ path, through a MediaStore copy and a chooser.
                // The other two packages always get the getShareUri URI directly.
                if (Build.VERSION.SDK_INT >= 29) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getApplicationContext()
                            .getContentResolver(), Uri.parse(statusItem.getPath()
                    ));
                    activity.shareToWhatsapp(activity, bitmap);
                } else {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(statusItem.getPath(), activity));
                    shareIntent.setType("image/jpeg");
                    // Lets the receiving app read the content URI from getShareUri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(shareIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
        if (isBusinessInstalled && "BIF".equals(intent.getStringExtra("isFrom"))) {
            try {
                Intent businessIntent = new Intent();
                businessIntent.setAction(Intent.ACTION_SEND);
                businessIntent.setPackage("com.whatsapp.w4b");
                businessIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(statusItem.getPath(), activity));
                businessIntent.setType("image/jpeg");
                businessIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(businessIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
        if (isGbInstalled && "GBIF".equals(intent.getStringExtra("isFrom"))) {
            try {
                Intent gbIntent = new Intent();
                gbIntent.setAction(Intent.ACTION_SEND);
                gbIntent.setPackage("com.gbwhatsapp");
                gbIntent.putExtra(Intent.EXTRA_STREAM, StatusFileUtils.getShareUri(statusItem.getPath(), activity));
                gbIntent.setType("image/jpeg");
                gbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(gbIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches on sourceType. For 3 and 4 on API 29 and above, the bitmap is decoded from the
     * path and saved through MediaStore, choosing the business folder when the path contains
     * com.whatsapp.w4b. Below API 29, 3 copies with saveToSavedDirectory and 4 with
     * saveToDefaultDirectory. 5 uses saveToAlternateDirectory on every API level. Any other value,
     * such as the 0 left when onCreate loaded nothing, returns at once.
     */
    public void downloadItem(StatusItem statusItem, View view) {
        int i = activity.sourceType;
        // Nested inequality checks: 3 goes to the outer else-if, 4 to the inner else-if, and 5 to
        // the GB copy; anything else returns.
        if (i != 3) {
            if (i != 4) {
                if (i != 5) {
                    return;
                }
                // The GB branch falls through to the success toast below once the copy is made.
                if (!StatusFileUtils.saveToAlternateDirectory(statusItem, activity.getApplicationContext(), activity.imageContainer))
                    return;
            } else if (Build.VERSION.SDK_INT >= 29) {
                try {
                    if (statusItem.getPath()
                            .contains("com.whatsapp.w4b")) {
                        activity.saveToBusinessFolder(MediaStore.Images.Media.getBitmap(activity.getApplicationContext()
                                .getContentResolver(), Uri.parse(statusItem.getPath()
                        )));
                        return;
                    } else {
                        activity.saveToWhatsappFolder(MediaStore.Images.Media.getBitmap(activity.getApplicationContext()
                                .getContentResolver(), Uri.parse(statusItem.getPath()
                        )));
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (!StatusFileUtils.saveToDefaultDirectory(statusItem, activity.getApplicationContext(), activity.imageContainer)) {
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 29) {
            try {
                if (statusItem.getPath()
                        .contains("com.whatsapp.w4b")) {
                    activity.saveToBusinessFolder(MediaStore.Images.Media.getBitmap(activity.getApplicationContext()
                            .getContentResolver(), Uri.parse(statusItem.getPath()
                    )));
                    return;
                }
                activity.saveToWhatsappFolder(MediaStore.Images.Media.getBitmap(activity.getApplicationContext()
                        .getContentResolver(), Uri.parse(statusItem.getPath()
                )));
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (!StatusFileUtils.saveToSavedDirectory(statusItem, activity.getApplicationContext(), activity.imageContainer)) {
            return;
        }
        // Reached only by the branches that save through StatusFileUtils and only when the copy
        // was made, since the API 29+ branches return early and show their own toast.
        Toast.makeText(activity.getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_LONG).show();
    }
}
