/*
 * Drives the JavaScript bridge named App in the profile web view and checks what it starts and
 * what it loads back into the page. JUnit makes a new instance for each test, so the field
 * initialisers give each test a fresh server and a MainActivity3 opened on Profil.
 */
package de.lorvenix.gba;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewJavascriptInterfaceTest {
    /**
     * Must be initialised before main, because server() clears Paper's cached books and starts the
     * server the app talks to during start.
     */
    PortalServer server = TestApp.server();
    MainActivity3 main = TestApp.start(new Intent().putExtra("componentId", "Profil")).get();
    WebView web = main.findViewById(R.id.profile_webview);
    WebViewJavascriptInterface app = (WebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("App");

    @Test
    public void takePicture() throws Exception {
        app.takePicture("bild1");
        // Without camera permission, the first call only requests it, using request code 9765.
        assertEquals(9765, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        app.takePicture("bild1");
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.tellavio.project.sc_eching.fileprovider", out.getAuthority());
        // The app keeps the photo path in Paper under webview; writing an 1800 by 1800 JPEG there
        // gives it a camera result to read.
        try (FileOutputStream file = new FileOutputStream((String) Paper.book().read("webview"))) {
            Bitmap.createBitmap(1800, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:onImageResult('bild1', '"));
        // 35 is the length of the prefix javascript:onImageResult('bild1', ' and the last two
        // characters are the closing quote and bracket, which leaves only the Base64 image.
        byte[] jpeg = Base64.decode(url.substring(35, url.length() - 2), Base64.DEFAULT);
        // The image goes in 1800 pixels wide and comes back 600 wide after the app scales it.
        assertEquals(600, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void offlineReadsCache() {
        // Null network info makes the device look offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Leaving for Uebersicht and returning to Profil builds the profile view while offline, so
        // the web view is looked up again below.
        for (String name : new String[] {"Uebersicht", "Profil"}) {
            GbaApplication.getInstance().getEventBus().post(new SelectComponentEvent(name));
            TestApp.settle();
        }
        web = main.findViewById(R.id.profile_webview);
        assertEquals(WebSettings.LOAD_CACHE_ONLY, web.getSettings().getCacheMode());
    }

    @Test
    public void openCodeScanner() {
        app.openCodeScanner();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "it's").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The apostrophe in the scan text arrives escaped with a backslash inside the quoted
        // JavaScript argument.
        assertEquals("javascript:onScanResult('QR_CODE', 'it\\'s')", shadowOf(web).getLastLoadedUrl());
    }
}
