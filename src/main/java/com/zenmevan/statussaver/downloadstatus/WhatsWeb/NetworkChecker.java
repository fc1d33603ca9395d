/*
 * Reports whether the device has an active network that is currently connected, using the system
 * ConnectivityManager.
 */
package com.zenmevan.statussaver.downloadstatus.WhatsWeb;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker {



    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when there is no active network at all.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
