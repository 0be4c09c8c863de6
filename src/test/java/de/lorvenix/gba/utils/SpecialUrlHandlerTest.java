/*
 * Checks that the profile web view's client hands mailto, tel and geo links to the system as
 * ACTION_VIEW intents carrying the same URL and reports them as handled, while https links stay in
 * the web view and start nothing.
 */
package de.lorvenix.gba.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.navigation.MainActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialUrlHandlerTest {

    @Test
    public void opensOtherLinksOutside() {
        TestApp.server();
        MainActivity3 main = TestApp.start(new Intent().putExtra("componentId", "Profil")).get();
        WebView web = main.findViewById(R.id.profile_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String url : new String[]{"mailto:info@sc-eching.de", "tel:0891234567", "geo:48.3,11.6"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(web, "https://sc-eching.de/"));
        // No activity is started for the https link, so nothing is left to take.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
