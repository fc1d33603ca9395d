/*
 * Hosts the status browser for the business app: a three-tab ViewPager (Images, Videos, Gallery),
 * an IronSource banner and, on API 29 and above, a dialog that leads the user into the system
 * folder picker for the .Statuses directory. When the com.whatsapp.w4b package is installed,
 * onCreate and onResume both call showPermissionDialog, and that dialog is shown only while
 * PermissionPrefs reports no grant. Tapping Allow runs requestStorageAccess, which builds an
 * open-document-tree intent already pointed at the statuses folder. onActivityResult then persists
 * the returned tree, records the grant in PermissionPrefs and puts the tree URI in
 * StatusConstants.businessTreeUri for other code to read.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.settings.PermissionPrefs;
import com.zenmevan.statussaver.downloadstatus.adapter.StatusPagerAdapter;
import com.zenmevan.statussaver.downloadstatus.media.StatusBarUtils;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import java.io.File;

public class BSActivity extends AppCompatActivity {
    StatusPagerAdapter pagerAdapter;
    Context context;
    ViewPager viewPager;
    ImageView goBack, bwIcon;
    TabLayout tabLayout;
    private FrameLayout adContainer;
    /**
     * Holds the stored flag for whether the business statuses tree was granted.
     * showPermissionDialog reads it and onActivityResult sets it to true.
     */
    private PermissionPrefs prefs;
    /**
     * Replaced on every showPermissionDialog call. onResume dismisses the instance still held here
     * before a new one is built, so an older dialog is not left on screen without a handle.
     */
    private AlertDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_bs);
        // Must be set before showPermissionDialog runs, because the dialog builder and the
        // inflater both take this context.
        context = this;
        adContainer = findViewById(R.id.ad_view_container);
        // The banner is added to its container, given a listener and only then loaded. The
        // listener's callbacks do nothing.
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        adContainer.addView(banner);
        banner.setBannerListener(new BannerListener(){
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
        prefs = new PermissionPrefs(BSActivity.this);
        // Below API 29 no dialog and no toast appear, and the pager is set up as usual.
        if (Build.VERSION.SDK_INT >= 29) {
            if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", BSActivity.this)) {
                showPermissionDialog();
            } else {
                Toast.makeText(getApplicationContext(), "Your BusinessWhatsapp is not installed, Please Register your account", Toast.LENGTH_LONG).show();
            }
        }

        goBack = findViewById(R.id.relGoBack);
        bwIcon = findViewById(R.id.relBWappIcon);

        // setupTabs assigns viewPager, so it has to run before the "video" extra is handled below.
        setupTabs();

        Intent intent = getIntent();
        // A launch with video=true opens the page at index 1, which matches the Videos tab by
        // position. A missing extra defaults to false and leaves the first page.
        if (intent != null && intent.getBooleanExtra("video", false)) {
            viewPager.setCurrentItem(1);
        }

        goBack.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bwIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // The install check is made again on each tap rather than reusing the result from
                // onCreate.
                if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", BSActivity.this)) {
                    StatusFileUtils.openWhatsAppBusiness(BSActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), "Your BusinessWhatsapp is not installed!", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Builds the tree-picker intent for the primary volume and starts it with request code 6; the
     * result comes back in onActivityResult. getPrimaryStorageVolume and
     * createOpenDocumentTreeIntent need API levels that the callers' SDK 29 checks cover.
     */
    private void requestStorageAccess() {

        String storageUri = String.valueOf(Environment.getExternalStorageDirectory());

        String statusDirectoryPathApi30;

        String defaultDirectoryPath = storageUri + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses";
        File statusDefaultDirectory = new File(defaultDirectoryPath);

        // Prefers the Android/media location when it exists on disk, otherwise falls back to the
        // older WhatsApp Business/Media/.Statuses path; path separators are pre-encoded as %2F for
        // the document id.
        if (statusDefaultDirectory.exists())
            statusDirectoryPathApi30 = "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses";
        else
            statusDirectoryPathApi30 = "WhatsApp Business%2FMedia%2F.Statuses";

        StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
        StorageVolume sv = sm.getPrimaryStorageVolume();
        Intent intent = sv.createOpenDocumentTreeIntent();
        // The volume must supply EXTRA_INITIAL_URI, because its string form is the base of the
        // picker's start location below.
        Parcelable parcelable = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

        // The volume's initial URI has a /root/ segment; changing it to /document/ and appending
        // "%3A" plus the folder makes a document URI. For example, ".../root/primary" becomes
        // ".../document/primary%3AWhatsApp Business%2FMedia%2F.Statuses".
        String scheme = parcelable.toString();

        Log.d("TAG", "INITIAL_URI scheme: " + scheme);

        // Point the document picker at the statuses folder
        scheme = scheme.replace("/root/", "/document/");
        scheme += "%3A" + statusDirectoryPathApi30;

        Uri uri = Uri.parse(scheme);
        // Overwrites the volume's own EXTRA_INITIAL_URI.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        Log.d("lololo", "uri: " + uri.toString());

        try {
            // If no activity can handle the picker, the exception is dropped and nothing is
            // granted. The flag then stays false and the dialog comes back on the next onResume.
            startActivityForResult(intent, 6);
        } catch (ActivityNotFoundException ignored) {

        }

    }

    /**
     * Tabs and pages are matched only by position, in both directions. The page-change listener
     * moves the tab indicator, and onTabSelected moves the pager. Of the two setTabMode calls,
     * MODE_AUTO is the one that stays in effect.
     */
    private void setupTabs() {
        //Initializing the ViewPager Object
        viewPager = findViewById(R.id.viewpager_wapp);

        //Initializing the TabLayout
        tabLayout = findViewById(R.id.tablayout);

        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addTab(tabLayout.newTab().setText("Gallery"));
        tabLayout.setTabMode(TabLayout.MODE_AUTO);

        //Creating our pager adapter
        pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());

        //Adding adapter to pager
        viewPager.setAdapter(pagerAdapter);

        //Keeping the tabs in sync with the swiped page
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Builds a new dialog on every call. When the grant is already recorded, the new dialog is
     * dismissed without ever showing, so the method can be called on every resume.
     */
    private void showPermissionDialog() {

        // Create the object of
        // AlertDialog Builder class
        AlertDialog.Builder builder
                = new AlertDialog.Builder(context);

        // The content root is passed as parent with attachToRoot false. The layout gets its layout
        // parameters from that parent but is not added to it; the builder hosts it instead.
        View userInfo = LayoutInflater.from(context).inflate(R.layout.status_permission_dialog, findViewById(android.R.id.content), false);
        Button btnAllow = userInfo.findViewById(R.id.buttonAllow);
        builder.setView(userInfo);

        permissionDialog = builder.create();
        btnAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestStorageAccess();
                permissionDialog.dismiss();
            }
        });

        if (!prefs.getBwPermission()) {
            permissionDialog.show();
        } else {
            permissionDialog.dismiss();
        }

    }

    /**
     * Public so that code outside the activity can return the pager to its first page.
     */
    public void selectFirstTab() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Puts the status bar back once the selection bar of a grid has closed.
     */
    public void resetSelectionBar() {
        StatusBarUtils.restoreStatusBar(this);
    }


    /**
     * Every request code reaches the grant check: code 320 only adds a failure toast first. For
     * any code, an OK result whose tree path ends in .Statuses is persisted. For example, a
     * decoded path "/tree/primary:Download/.Statuses" passes but "/tree/primary:Download" does
     * not. A rejected tree leaves the flag false, so the dialog reappears on the next resume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 320) {

            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, "Update Failed", Toast.LENGTH_LONG).show();
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri treeUri = resultData.getData();

                String treePath = treeUri.getPath();

                if (treePath.endsWith(".Statuses")) {
                    // Persisting the grant keeps access across restarts, and
                    // StatusConstants.businessTreeUri then exposes the tree to the rest of the app.
                    getContentResolver()
                            .takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    prefs.setBwPermission(true);

                    StatusConstants.businessTreeUri = treeUri;

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Dismissing first matters because showPermissionDialog overwrites permissionDialog, after
        // which the earlier dialog could no longer be closed.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (StatusFileUtils.isAppInstalled("com.whatsapp.w4b", BSActivity.this)) {
                showPermissionDialog();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Clears the shared downloadsEnabled and statusesLoaded flags before finishing. The back
        // arrow, by contrast, only calls finish and leaves both flags as they were.
        StatusConstants.downloadsEnabled = StatusConstants.statusesLoaded = false;
        finish();
    }
}
