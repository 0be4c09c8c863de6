package de.lorvenix.gba.component;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import java.util.List;

/**
 * A screen showing a WebView that WebViewCofigurer sets up.
 */
public interface WebViewContainer {
    WebView getWebView();

    boolean handleBackPressed();

    /**
     * Called when a page asks for HTTP authentication; the container answers through the handler.
     */
    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    List<String> getContextCookies();
}
