/*
 * Shared, mutable static state for the app: the loaded and saved status lists, storage paths,
 * granted tree URIs and flags, all read and written directly by other classes.
 */
package com.zenmevan.statussaver.downloadstatus.media;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class StatusConstants {
    public static List<StatusItem> statuses;

    public static List<StatusItem> savedStatuses;
    public static boolean firstRun=true;
    public static final String appFolder= Environment.getExternalStorageDirectory()+File.separator+"MultipleStatusSaver";
    public static String selectedPath=null;
    /**
     * StatusFileUtils.whatsAppStatusPath joins this onto the external storage root.
     */
    public static String statusesSubPath="/"+"Android"+"/media/"+"com.whatsapp"+"/WhatsApp/Media/"+".Statuses";
    /**
     * Boxed Boolean, so null stays distinct from both true and false until something assigns it.
     */
    public static Boolean downloadsEnabled=null;
    public static Uri whatsAppTreeUri=null;
    public static Uri businessTreeUri=null;
    public static Boolean statusesLoaded=null;
}
