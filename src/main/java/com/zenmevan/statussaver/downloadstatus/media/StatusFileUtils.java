package com.zenmevan.statussaver.downloadstatus.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class StatusFileUtils {
    public static String savedDirectory;
    public static String alternateDirectory;
    public static String businessDirectory;
    public static String defaultDirectory;
    public static String alternateSaveDirectory;

    //判断是否已经安装
    public static boolean isAppInstalled(String packageName,Context context){
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            installed=true;
            Log.d("check","checkAppTrytrue");
        } catch (PackageManager.NameNotFoundException e) {
            installed=false;
            Log.d("check","checkAppCatchfalse");
        }
        Log.d("check","checkAppInstallorNot:"+installed);
        return installed;
    }

    /**
     * These paths are computed once when the class loads, so a later change of storage root is not
     * picked up.
     */
    public static final File whatsAppStatusDir=new File(Environment.getExternalStorageDirectory()+File.separator+"/WhatsApp/Media/.Statuses");
    public static final File gbWhatsAppStatusDir=new File(Environment.getExternalStorageDirectory()+File.separator+"GBWhatsApp/Media/.Statuses");
    public static final File businessStatusDir=new File(Environment.getExternalStorageDirectory()+File.separator+"WhatsApp Business/Media/.Statuses");
    public static final File whatsAppStatusPath=new File(Environment.getExternalStorageDirectory()+ File.separator+StatusConstants.statusesSubPath);


    /**
     * Copies a status into defaultDirectory under a timestamped name, then asks the media scanner
     * to index the copy; defaultDirectory must be set before calling. Returns false when the copy
     * fails.
     */
    public static boolean saveToDefaultDirectory(StatusItem statusItem,final Context context, RelativeLayout relativeLayout) {
        File file=new File(defaultDirectory);
        // A failed mkdirs only shows a snackbar and does not stop; the copy below then fails and
        // returns false.
        if (!file.exists())
            if (!file.mkdirs())
                Snackbar.make(relativeLayout,"Something went wrong",Snackbar.LENGTH_SHORT).show();

        File newFile;

        // Names have one-second resolution, so a second save in the same second gets a counter,
        // for example IMG_20240101_120000_1.jpg, instead of overwriting the first.
        String formattedDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String filename="IMG_"+formattedDate+".jpg";
        if (statusItem.isVideo()){
            filename="VID_"+formattedDate+".mp4";
        }

        newFile=new File(file + File.separator+filename);
        for (int i = 1; newFile.exists(); i++)
            newFile=new File(file + File.separator+filename.replace(".", "_" + i + "."));

        try {
            FileUtils.copyFile(statusItem.getFile(),newFile);
            // The copy gets the save time, not the original time, so galleries that sort by
            // modification date show it as new.
            newFile.setLastModified(System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
            // On copy failure nothing is broadcast and the caller is told so.
            return false;
        }
        try {
            // From KitKat on, only the single new file is scanned; before that a mount broadcast
            // asks for the whole storage to be rescanned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                media.setData(Uri.fromFile(newFile));
                context.sendBroadcast(media);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Same steps as saveToDefaultDirectory, but it writes to alternateSaveDirectory, which must be
     * set first.
     */
    public static boolean saveToAlternateDirectory(StatusItem statusItem,final Context context, RelativeLayout relativeLayout) {
        File file=new File(alternateSaveDirectory);
        if (!file.exists()){
            if (!file.mkdirs()){
                Snackbar.make(relativeLayout,"Something went wrong",Snackbar.LENGTH_SHORT).show();
            }
        }
        File newFile;
        String formattedDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String filename="IMG_"+formattedDate+".jpg";
        if (statusItem.isVideo()){
            filename="VID_"+formattedDate+".mp4";
        }

        newFile=new File(file + File.separator+filename);
        for (int i = 1; newFile.exists(); i++)
            newFile=new File(file + File.separator+filename.replace(".", "_" + i + "."));
        try {
            FileUtils.copyFile(statusItem.getFile(),newFile);
            newFile.setLastModified(System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                media.setData(Uri.fromFile(newFile));
                context.sendBroadcast(media);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Same steps as saveToDefaultDirectory, but it writes to savedDirectory, which must be set
     * first.
     */
    public static boolean saveToSavedDirectory(StatusItem statusItem, final Context context,RelativeLayout relativeLayout) {
        File file=new File(savedDirectory);
        if (!file.exists()){
            if (!file.mkdirs()){
                Snackbar.make(relativeLayout,"Something went wrong",Snackbar.LENGTH_SHORT).show();
            }
        }
        File newFile;
        String formattedDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String filename="IMG_"+formattedDate+".jpg";
        if (statusItem.isVideo()){
            filename="VID_"+formattedDate+".mp4";
        }

        newFile=new File(file + File.separator+filename);
        for (int i = 1; newFile.exists(); i++)
            newFile=new File(file + File.separator+filename.replace(".", "_" + i + "."));

        try {
            FileUtils.copyFile(statusItem.getFile(),newFile);
            newFile.setLastModified(System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                media.setData(Uri.fromFile(newFile));
                context.sendBroadcast(media);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Below API 19, paths are turned into file URIs; on API 29 and above URI strings such as
     * content URIs are passed on as they are and file paths, such as saved files, go through
     * getShareUri; in between, they are file paths served through the app's ".provider"
     * FileProvider.
     */
    public static void shareImages(List<String> paths, Context context) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        if (Build.VERSION.SDK_INT < 19) {
            for (int i = 0; i < paths.size(); i++) {
                imageUris.add(Uri.fromFile(new File(paths.get(i))));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 29){
                for (String path:paths){
                    imageUris.add(getShareUri(path, context));
                }
            }else{
                for (String path: paths) {
                    File file = new File(path);
                    /*
                     * Don't use Uri.fromFile
                     * Android 7.0+ build requires you to use a content URI wrapped in FileProvider instead of a file:// URI.
                     */
                    imageUris.add(FileProvider.getUriForFile(context,context.getPackageName()+".provider",file));
                }
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Every item is sent with one jpg MIME type, whatever the real format of each file.
        intent.setType("image/jpg"); // now will let anything with jpg, to handle it.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

        // An empty list still opens the chooser, with an empty stream list.
        context.startActivity(Intent.createChooser(intent, "Share using"));

    }


    /**
     * Same URI rules as shareImages, but with a wildcard video MIME type.
     */
    public static void shareVideos(List<String> paths, Context context) {
        ArrayList<Uri> videoUris = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        if (Build.VERSION.SDK_INT < 19) {
            for (int i = 0; i < paths.size(); i++) {
                videoUris.add(Uri.fromFile(new File(paths.get(i))));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 29){
                for (String path:paths){
                    videoUris.add(getShareUri(path, context));
                }
            }else{
                for (String path: paths) {
                    File file = new File(path);
                    /*
                     * Don't use Uri.fromFile
                     * Android 7.0+ build requires you to use a content URI wrapped in FileProvider instead of a file:// URI.
                     */
                    videoUris.add(FileProvider.getUriForFile(context,context.getPackageName()+".provider",file));
                }
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setType("video/*"); // now will let anything with video, to handle it.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);

        context.startActivity(Intent.createChooser(intent, "Share using"));

    }

    /**
     * A Uri that another app can open: a path that is already a URI string, such as a content URI
     * from a granted folder, is used as it is; a file path is served through the app's ".provider"
     * FileProvider, since Android 7.0+ refuses file:// URIs.
     */
    public static Uri getShareUri(String path, Context context) {
        if (path.contains("://"))
            return Uri.parse(path);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    /**
     * Launches the package named here; when it is not installed, the launch intent is null and the
     * exception from startActivity is only logged.
     */
    public static void openWhatsAppBusiness(Context context){
        Intent businessIntent;
        try{
            PackageManager packageManager=context.getPackageManager();
            businessIntent=packageManager.getLaunchIntentForPackage("com.whatsapp.w4b");
            context.startActivity(businessIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Does nothing beyond logging when WhatsApp is not installed, because startActivity fails on
     * the null intent.
     */
    public static void openWhatsApp(Context context){
        Intent whatsappIntent;
        try{
            PackageManager packageManager=context.getPackageManager();
            whatsappIntent=packageManager.getLaunchIntentForPackage("com.whatsapp");
            context.startActivity(whatsappIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
