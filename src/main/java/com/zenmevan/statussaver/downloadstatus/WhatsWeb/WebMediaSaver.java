/*
 * Saves media from a web page as files under DCIM. blobDownloadScript builds JavaScript that
 * fetches a blob URL, reads it as a base64 data URL and passes it to getBase64FromBlobData. That
 * method chooses a folder, file name and extension from the MIME type in the data URL, then strips
 * the data URL header. saveBase64File decodes the remaining text, writes it under a free name,
 * asks the media scanner to index the file and shows a Snackbar. Saving needs both the context and
 * the view given to the constructor.
 */
package com.zenmevan.statussaver.downloadstatus.WhatsWeb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class WebMediaSaver {


    /**
     * Sends the media scanner broadcast after each save.
     */
    public Context context;
    /**
     * Anchor view for the Snackbar shown when a save completes.
     */
    public View view;

    /**
     * Folder under DCIM that holds a separate subfolder for each kind of media.
     */
    public String folderName = "WhatWeb Media";


    public WebMediaSaver(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Returns a javascript: URL for the page to run. For a blob URL, the script fetches the blob
     * and uses FileReader to turn it into a data URL such as data:image/jpeg;base64,.... It then
     * passes that string to Android.getBase64FromBlobData, which reaches the method below only if
     * this object is exposed to the page under that name.
     */
    public static String blobDownloadScript(String url) {
        String jsScript;
        // Only blob URLs are fetched; for any other URL the script just logs a message to the
        // console.
        if (url.startsWith("blob")) {
            jsScript = "javascript: var xhr = new XMLHttpRequest();"
                    + "xhr.open('GET', '" + url + "', true);"
                    + "xhr.setRequestHeader('Content-type','application/pdf');"
                    + "xhr.responseType = 'blob';"
                    + "xhr.onload = function(e) {    "
                    + "if (this.status == 200) {    "
                    + "console.log('yesyes');        "
                    + "var blobPdf = this.response;        "
                    + "var reader = new FileReader();        "
                    + "reader.readAsDataURL(blobPdf);        "
                    + "reader.onloadend = function() {            "
                    + "base64data = reader.result;            "
                    + "console.log('yesLoadend');            "
                    + "console.log(base64data);            "
                    + "Android.getBase64FromBlobData(base64data);        "
                    + "}    }};xhr.send();";

        } else {
            jsScript = "javascript: " + "console.log('Something Goes Wrong Please Try Again Later');";
        }

        return jsScript;

    }

    /**
     * fileType is used as the file name, so the file is written to folderPath/fileType. Missing
     * parent folders are created first, and a name already taken gets a counter in front, such as
     * "1-", so an earlier download is kept.
     */
    public final void saveBase64File(String base64Data, String folderPath, String fileType) throws IOException {

        // The free name is chosen before the parent folder is created; if the folder does not
        // exist yet, the first candidate is free and the loop ends at once.
        File photo = new File(folderPath + "/" + fileType);
        for (int i = 1; photo.exists(); i++)
            photo = new File(folderPath + "/" + i + "-" + fileType);
        // If mkdirs fails, no error is raised here; opening the stream below then throws an
        // IOException.
        if (!photo.getParentFile().exists()) {
            if (photo.getParentFile().mkdirs()) {
                System.out.println("file has been created!!");
            }
        }

        // Decoding runs before the file is opened, so input that fails to decode leaves no empty
        // file behind.
        byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
        // The name was just checked to be unused, so writing without appending replaces nothing.
        // Try-with-resources closes the stream even if the write throws.
        try (FileOutputStream os = new FileOutputStream(photo, false)) {
            os.write(data);
            os.flush();
        }
        // The scan broadcast lets gallery apps list the new file.
        if (photo.exists()) {

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photo);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

            // The message shows the folder, not the final file name, which may carry a counter.
            Snackbar.make(view,
                    "Download complete, Saved in " + folderPath
                    , Snackbar.LENGTH_LONG).show();


        }

    }


    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
        // The file name comes from the current locale's date-time text, so two saves in the same
        // second share a name and saveBase64File numbers the later one.
        String generateName = DateFormat.getDateTimeInstance().format(new Date());


        // Each check is an independent substring test on the whole string; a data URL whose type
        // matches none of them is dropped without any message.
        if (base64Data.contains("application/pdf")) {

            //pdf
            String pdfPath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb PDF";
            String pdfName = "Web-Pdf-" + generateName + ".pdf";
            // The ^ anchor limits the removal to the start of the string, so only the data URL
            // header is stripped and the base64 body is left.
            String base64Pdf = base64Data.replaceFirst("^data:application/pdf;base64,", "");
            saveBase64File(base64Pdf, pdfPath, pdfName);
        }

        if (base64Data.contains("image/jpeg")) {

            //img
            String imgPath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb Images";
            String imgName = "Web-Img-" + generateName + ".jpeg";
            String base64Jpeg = base64Data.replaceFirst("^data:image/jpeg;base64,", "");
            saveBase64File(base64Jpeg, imgPath, imgName);

        }

        // Videos and audio follow the same steps, each with its own folder, name prefix and fixed
        // extension.
        if (base64Data.contains("video/mp4")) {

            //vid
            String vidPath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb Videos";
            String vidName = "Web-Video-" + generateName + ".mp4";
            String base64Vid = base64Data.replaceFirst("^data:video/mp4;base64,", "");
            saveBase64File(base64Vid, vidPath, vidName);

        }

        if (base64Data.contains("audio/ogg")) {

            //aud
            String audPath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb Audios";
            String audName = "Web-Audio-" + generateName + ".ogg";
            String base64aud = base64Data.replaceFirst("^data:audio/ogg;base64,", "");
            saveBase64File(base64aud, audPath, audName);

        }

        if (base64Data.contains("application/vnd")) {

            //file
            String filePath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb Files";
            // The extension follows the document's MIME type, for example xlsx for a spreadsheet.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(base64Data.substring(base64Data.indexOf(':') + 1, base64Data.indexOf(';')));
            // For data:application/vnd.ms-excel;base64,..., the ':' sits at index 4 and the ';' at
            // index 29, so substring(5, 29) gives application/vnd.ms-excel. If the MIME map knows
            // no extension for the type, the file gets a doc extension.
            String fileName = "Web-Doc-" + generateName + "." + (extension != null ? extension : "doc");
            // The prefix of any "application/vnd" payload is removed before decoding.
            String base64file = base64Data.replaceFirst("^data:application/vnd[^;]*;base64,", "");
            saveBase64File(base64file, filePath, fileName);

        }

        // Rar and zip archives share the Files folder with documents and are told apart by their
        // Web-Rar and Web-Zip name prefixes.
        if (base64Data.contains("application/x-rar")) {

            //rar
            String rarPath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb Files";
            String rarName = "Web-Rar-" + generateName + ".rar";
            // The test above only needs x-rar to appear, but the strip removes only the full
            // x-rar-compressed header.
            String base64Rar = base64Data.replaceFirst("^data:application/x-rar-compressed;base64,", "");
            saveBase64File(base64Rar, rarPath, rarName);

        }

        if (base64Data.contains("application/x-zip")) {

            //Zip
            String zipPath = "/storage/emulated/0/DCIM/" + this.folderName + "/WhatWeb Files";
            String zipName = "Web-Zip-" + generateName + ".zip";
            String base64Zip = base64Data.replaceFirst("^data:application/x-zip-compressed;base64,", "");
            saveBase64File(base64Zip, zipPath, zipName);

        }


    }


}
