package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across starts, whether the user has granted the statuses folder, so the permission
 * dialog is not shown again once a grant was recorded.
 */
public class PermissionPrefs {
    private static final String PREFS_NAME = "permission_prefs";
    private static final String KEY_BW_PERMISSION = "bw_permission";
    private static final String KEY_WAPP_PERMISSION = "wapp_permission";
    private final SharedPreferences preferences;

    public PermissionPrefs(Context context) {
        // Both flags share one private file; separate keys keep the WhatsApp and Business grants
        // apart.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Business statuses folder
    public boolean getBwPermission() {
        // False until a grant is stored, so the dialog shows on a first run.
        return preferences.getBoolean(KEY_BW_PERMISSION, false);
    }

    public void setBwPermission(boolean granted) {
        // apply() writes in the background; a read from this preferences object sees the new value
        // at once.
        preferences.edit().putBoolean(KEY_BW_PERMISSION, granted).apply();
    }

    // WhatsApp statuses folder
    public boolean getWappPermission() {
        return preferences.getBoolean(KEY_WAPP_PERMISSION, false);
    }

    public void setWappPermission(boolean granted) {
        preferences.edit().putBoolean(KEY_WAPP_PERMISSION, granted).apply();
    }
}
