package com.zenmevan.statussaver.downloadstatus.media;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zenmevan.statussaver.downloadstatus.R;

/**
 * Colours the status bar with the app's dark primary colour while the selection bar opens and
 * closes.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static void updateStatusBar(Activity activity) {
        // Update and restore both end in the same colour.
        setStatusBarColor(activity);
    }

    public static void restoreStatusBar(Activity activity) {
        setStatusBarColor(activity);
    }
}
