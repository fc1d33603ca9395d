/*
 * Shows the WhatsApp statuses in three swiped tabs. On API 29 and above, when WhatsApp is
 * installed, it also asks for the statuses folder through a dialog and the document picker. Each
 * onResume closes the dialog left from the last resume and builds a new one, which shows only
 * while PermissionPrefs has no WhatsApp grant recorded. Its button starts the picker, and
 * onActivityResult stores a granted .Statuses tree both in prefs and in
 * StatusConstants.whatsAppTreeUri. refresh lets other code reload the Saved tab after a file is
 * written.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.settings.PermissionPrefs;
import com.zenmevan.statussaver.downloadstatus.adapter.StatusPagerAdapter3;
import com.zenmevan.statussaver.downloadstatus.gallery.SavedGalleryFragment2;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

/**
 * Screen that lists WhatsApp statuses in tabs Images, Videos and Saved; the WhatsApp twin of
 * BSActivity, with the same layout, permission dialog and folder grant on API 29 and above.
 */
public class WappActivity extends AppCompatActivity {
    ViewPager viewPager;
    private PermissionPrefs prefs;
    /**
     * Rebuilt on every resume by showPermissionDialog and kept so that the next onResume can
     * dismiss the old dialog before making another.
     */
    private AlertDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_bs);
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        adContainer.addView(banner);
        IronSource.loadBanner(banner);
        prefs = new PermissionPrefs(this);
        ((TextView) findViewById(R.id.app_label)).setText(R.string.whatsapp);

        viewPager = findViewById(R.id.viewpager_wapp);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Saved"));
        // Tabs and pager follow each other both ways: swiping moves the tab indicator and tapping
        // a tab moves the pager, with index 2 being Saved.
        viewPager.setAdapter(new StatusPagerAdapter3(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        findViewById(R.id.relGoBack).setOnClickListener(v -> finish());
        findViewById(R.id.relBWappIcon).setOnClickListener(v -> StatusFileUtils.openWhatsApp(this));
    }

    /**
     * Asks the document picker for the WhatsApp statuses folder, starting in that folder.
     */
    private void requestStorageAccess() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses"));
        // onActivityResult does not check request code 6, so any OK result carrying a Uri is
        // handled as this grant. If no app handles the picker intent, nothing is started.
        try {
            startActivityForResult(intent, 6);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Shown until a granted folder has been recorded in prefs; the button opens the picker.
     */
    private void showPermissionDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.status_permission_dialog, findViewById(android.R.id.content), false);
        permissionDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialogView.findViewById(R.id.buttonAllow).setOnClickListener(v -> {
            requestStorageAccess();
            permissionDialog.dismiss();
        });
        // The dialog is built even when a grant is recorded, but is shown only while none is.
        if (!prefs.getWappPermission()) {
            permissionDialog.show();
        }
    }

    /**
     * A granted folder whose path ends in ".Statuses" is kept across restarts and handed to the
     * photo grid through StatusConstants.whatsAppTreeUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            Uri treeUri = resultData.getData();
            // Only a tree whose path ends in .Statuses is accepted; picking any other folder
            // leaves prefs unset, so the dialog comes back on the next resume.
            if (treeUri.getPath().endsWith(".Statuses")) {
                // The persistable read and write grant keeps access to the tree after a restart,
                // which the recorded pref relies on.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                prefs.setWappPermission(true);
                StatusConstants.whatsAppTreeUri = treeUri;
            }
        }
    }

    @Override
    public void onResume() {
        // Closing the previous dialog first stops resumes, such as the return from the picker,
        // from stacking dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // The grant is asked for only on API 29 and above, and only when the com.whatsapp package
        // is installed.
        if (Build.VERSION.SDK_INT >= 29 && StatusFileUtils.isAppInstalled("com.whatsapp", this)) {
            showPermissionDialog();
        }
        super.onResume();
    }

    /**
     * Reloads the Saved tab, so it shows what a download has just written.
     */
    public void refresh() {
        // Calling onResume directly on each SavedGalleryFragment2 the fragment manager holds makes
        // it reload; if the Saved tab has not been created yet, nothing reloads.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SavedGalleryFragment2) {
                fragment.onResume();
            }
        }
    }
}
