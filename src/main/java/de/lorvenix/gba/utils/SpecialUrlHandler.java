package de.lorvenix.gba.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

/**
 * Opens URLs a WebView cannot show itself (mailto:, tel:, geo:, sms:, ...) in a matching app.
 */
public class SpecialUrlHandler {

    // Set by a QR scan activator; cleared when a new scan starts.
    public static String lastQRActivator;

    public static boolean canHandle(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        // Case-insensitive, so "HTTPS:" also stays in the WebView; everything else counts as
        // special.
        return !lower.startsWith("http:") && !lower.startsWith("https:");
    }

    /**
     * Returns whether the WebView should reload: never, the page stays as it is.
     */
    public static boolean handle(String url, String title, Activity activity, WebView view) {
        try {
            // ACTION_VIEW lets the system choose the app by the URL's scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Without a matching app nothing is shown to the user.
            Log.w(SpecialUrlHandler.class.getSimpleName(), "no app for " + url);
        }
        return false;
    }
}
