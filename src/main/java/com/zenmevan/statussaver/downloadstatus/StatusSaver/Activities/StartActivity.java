package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.WhatsWeb.WhatsWebActivity;
import com.zenmevan.statussaver.downloadstatus.media.StatusConstants;
import com.zenmevan.statussaver.downloadstatus.media.StatusFileUtils;

import java.io.File;

/**
 * The launcher: sets the save folders and the download flags that the status screens read, then
 * opens the WhatsApp, Business or WhatsApp Web screen.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_start);
        // The status screens and saved galleries read these three folders from static fields, so
        // they are set before any button can open a screen; e.g. appFolder plus "/WhatsApp".
        StatusFileUtils.savedDirectory = StatusConstants.appFolder + File.separator + "WhatsApp";
        StatusFileUtils.defaultDirectory = StatusConstants.appFolder + File.separator + "Business";
        StatusFileUtils.alternateSaveDirectory = StatusConstants.appFolder + File.separator + "GB";
        // Asked on every launch; the buttons below open their screens without waiting for the
        // answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // On API 29 and above WhatsApp statuses are saved through MediaStore
        findViewById(R.id.btnWhatsApp).setOnClickListener(v -> {
            // Each button sets both flags, so the one tapped last decides what the next screen
            // reads.
            StatusConstants.downloadsEnabled = Build.VERSION.SDK_INT >= 29;
            StatusConstants.statusesLoaded = false;
            startActivity(new Intent(this, WappActivity.class));
        });
        // On API 29 and above Business statuses are saved through MediaStore
        findViewById(R.id.btnBusiness).setOnClickListener(v -> {
            StatusConstants.downloadsEnabled = false;
            StatusConstants.statusesLoaded = Build.VERSION.SDK_INT >= 29;
            startActivity(new Intent(this, BSActivity.class));
        });
        findViewById(R.id.btnWeb).setOnClickListener(v -> startActivity(new Intent(this, WhatsWebActivity.class)));
    }
}
