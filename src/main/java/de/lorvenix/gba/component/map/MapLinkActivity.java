package de.lorvenix.gba.component.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given as "link"; links followed on it open in the same view.
 */
public class MapLinkActivity extends Activity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, followed links would open outside the app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String link = getIntent().getStringExtra("link");
        // A missing link leaves the view blank.
        if (link != null) {
            webView.loadUrl(link);
        }
    }
}
