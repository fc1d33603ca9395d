/*
 * Opens WhatsApp Web in a WebView that presents itself as a desktop browser, with a WebMediaSaver
 * exposed to the page as its Android object. Each download the page starts becomes a load of the
 * script that WebMediaSaver.blobDownloadScript builds for that url, so the script runs inside the
 * page.
 */
package com.zenmevan.statussaver.downloadstatus.WhatsWeb;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.statussaver.downloadstatus.R;

/**
 * Shows WhatsApp Web in a WebView; media downloaded there is saved by WebMediaSaver through the
 * "Android" bridge.
 */
public class WhatsWebActivity extends AppCompatActivity {
    // The site serves its web client only to a desktop browser
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_web);
        WebView webView = findViewById(R.id.webView);
        webView.addJavascriptInterface(new WebMediaSaver(this, webView), "Android");
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                webView.loadUrl(WebMediaSaver.blobDownloadScript(url)));
        findViewById(R.id.help).setOnClickListener(v -> new HelpDialog(this).show());

        // Without a network, JavaScript, DOM storage and the desktop user agent are never set and
        // no page is loaded; only a toast appears.
        if (NetworkChecker.isNetworkConnected(this)) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUserAgentString(DESKTOP_USER_AGENT);
            webView.loadUrl("https://web.whatsapp.com");
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }
}
