/*
 * Tests the web screen opened from the launcher button. They check what its WebView loads, and how
 * its "Android" JavaScript bridge decodes data URLs into per-type folders under MEDIA. Before each
 * test, rememberWhatExists notes the highest folder on MEDIA's path that is missing. After each
 * test, removeWhatTheTestWrote deletes that whole tree, or, when MEDIA already existed, only the
 * "Web-" files in the four media folders. This keeps any files that were there before.
 */
package com.zenmevan.statussaver.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.webkit.WebView;

import com.zenmevan.statussaver.downloadstatus.WhatsWeb.HelpDialog;
import com.zenmevan.statussaver.downloadstatus.WhatsWeb.WebMediaSaver;
import com.zenmevan.statussaver.downloadstatus.WhatsWeb.WhatsWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

public class WhatsWebTest extends AppHelpers {
    // Where WebMediaSaver writes; the test removes what it wrote there
    private static final File MEDIA = new File("/storage/emulated/0/DCIM/WhatWeb Media");
    private static final byte[] DATA = {1, 2, 3, 4, 5};
    // The first folder on the way to MEDIA that the test itself makes, or null when MEDIA exists
    private File madeByTest;

    @Before
    public void rememberWhatExists() {
        // Walks upward while folders are missing, so the last one assigned is the highest missing
        // one. If only DCIM exists, madeByTest ends as MEDIA; if MEDIA exists, the body never runs
        // and the field stays null.
        for (File dir = MEDIA; !dir.exists(); dir = dir.getParentFile()) {
            madeByTest = dir;
        }
    }

    @After
    public void removeWhatTheTestWrote() {
        if (madeByTest != null) {
            deleteTree(madeByTest);
            // The tree just deleted holds every folder the savers wrote to, so there is nothing
            // left to filter.
            return;
        }
        for (String folder : new String[]{"WhatWeb Images", "WhatWeb Videos", "WhatWeb Audios", "WhatWeb Files"}) {
            for (File file : list(new File(MEDIA, folder))) {
                // Only names with the saver's "Web-" prefix go, so other files already in these
                // folders survive.
                if (file.getName().startsWith("Web-")) {
                    file.delete();
                }
            }
        }
    }

    private static String dataUrl(String mime) {
        // NO_WRAP keeps the encoding free of line breaks, so the bytes 1 to 5 give the single-line
        // URL "data:image/jpeg;base64,AQIDBAU=".
        return "data:" + mime + ";base64," + Base64.encodeToString(DATA, Base64.NO_WRAP);
    }

    @Test
    public void loadsWhatsAppWebAndItsBridgeSavesADownload() throws Exception {
        WhatsWebActivity activity = openFromLauncher(R.id.btnWeb);
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://web.whatsapp.com", web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(webView.getSettings().getUserAgentString().contains("X11; Linux"));

        // A blob URL can't be fetched directly. The listener instead loads a script that hands the
        // blob's data URL to the bridge. The test only checks that script's text, then calls the
        // bridge itself.
        web.getDownloadListener().onDownloadStart("blob:https://web.whatsapp.com/1", "", "", "image/jpeg", 5);
        assertTrue(web.getLastLoadedUrl().contains("Android.getBase64FromBlobData(base64data)"));

        ((WebMediaSaver) web.getJavascriptInterface("Android")).getBase64FromBlobData(dataUrl("image/jpeg"));
        File[] images = list(new File(MEDIA, "WhatWeb Images"));
        assertEquals(1, images.length);
        // The name combines the image prefix with an extension taken from the MIME subtype, here
        // jpeg.
        assertTrue(images[0].getName().startsWith("Web-Img-") && images[0].getName().endsWith(".jpeg"));
        assertArrayEquals(DATA, Files.readAllBytes(images[0].toPath()));

        activity.findViewById(R.id.help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        help.findViewById(R.id.ok).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void withoutANetworkNothingLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity loads nothing and only shows a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WhatsWebActivity activity = openFromLauncher(R.id.btnWeb);
        // Null means no URL at all was passed to the WebView.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMediaTypeGoesToItsOwnFolder() throws Exception {
        WhatsWebActivity activity = openFromLauncher(R.id.btnWeb);
        WebMediaSaver saver = (WebMediaSaver) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
        saver.getBase64FromBlobData(dataUrl("video/mp4"));
        saver.getBase64FromBlobData(dataUrl("audio/ogg"));
        // The assertions below leave text/plain out of all four folders: Images is empty and Files
        // holds only the spreadsheet.
        saver.getBase64FromBlobData(dataUrl("text/plain"));
        saver.getBase64FromBlobData(dataUrl("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        File[] videos = list(new File(MEDIA, "WhatWeb Videos"));
        File[] audios = list(new File(MEDIA, "WhatWeb Audios"));
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertEquals(1, audios.length);
        assertTrue(audios[0].getName().endsWith(".ogg"));
        assertArrayEquals(DATA, Files.readAllBytes(audios[0].toPath()));
        // Confirms that a video or audio MIME type never falls through to the image folder.
        assertEquals(0, list(new File(MEDIA, "WhatWeb Images")).length);
        File[] documents = list(new File(MEDIA, "WhatWeb Files"));
        assertEquals(1, documents.length);
        // The long spreadsheet MIME type is expected to map to the short .xlsx extension, not to
        // its subtype.
        assertTrue(documents[0].getName().endsWith(".xlsx"));
        assertArrayEquals(DATA, Files.readAllBytes(documents[0].toPath()));
    }
}
