/*
 * Checks that opening the Profil component loads the profile page from the local test server into
 * the web view, sets cookies with the app's name and device id for that host, and installs a
 * JavaScript interface named App together with web view and chrome clients.
 */
package de.tellavio.component.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Test
    public void loadsProfilePage() {
        TestApp.server();
        WebView web = TestApp.start(new Intent().putExtra("componentId", "Profil")).get().findViewById(R.id.profile_webview);
        ShadowWebView view = shadowOf(web);
        // The page loads asynchronously, so the test waits until a URL is recorded.
        TestApp.waitFor(() -> view.getLastLoadedUrl() != null);
        assertEquals("http://localhost:18080/seiten/profil.html", view.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("http://localhost:18080/");
        assertTrue(cookies, cookies.contains("appId=SC Eching"));
        assertTrue(cookies, cookies.contains("deviceId=" + GbaApplication.getInstance().getDeviceId_2()));
        assertNotNull(view.getJavascriptInterface("App"));
        assertNotNull(view.getWebViewClient());
        assertNotNull(view.getWebChromeClient());
    }
}
