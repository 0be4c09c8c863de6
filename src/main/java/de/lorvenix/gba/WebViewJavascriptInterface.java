/*
 * Exposes native camera and barcode scanning to page JavaScript through one shared bridge object,
 * and returns results by evaluating JavaScript callbacks in the calling WebView. getInstance
 * rebinds the singleton to the latest application, activity and WebView, and registers it on the
 * application event bus, which hands scan results to onEventMainThread. takePicture must run
 * before processCameraResult, since the latter reads the file that takePicture recorded.
 */
package de.lorvenix.gba;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.gba.component.ResourceUploadFragment;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.SpecialUrlHandler;

import java.io.File;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewJavascriptInterface {

    /**
     * Request code passed to startActivityForResult for the camera intent.
     */
    public static final int CAMERA_RESULT = 8111;

    public static WebViewJavascriptInterface instance;
    private Activity activity;

    private WebView caller;

    private GbaApplication application;

    private File lastfile;

    public static WebViewJavascriptInterface getInstance(GbaApplication application, Activity activity, WebView caller) {
        if (instance == null) {
            instance = new WebViewJavascriptInterface();
        }

        instance.setContext(application, activity, caller);
        return instance;
    }

    public void setContext(GbaApplication application, Activity activity, WebView caller) {
        this.activity = activity;
        this.caller = caller;
        this.application = application;

        // The isRegistered check keeps repeated setContext calls from registering the same
        // instance twice.
        if(!application.getEventBus().isRegistered(this))
            application.getEventBus().register(this);
    }

    @JavascriptInterface
    public void takePicture(String id) {
        // Both camera and external-storage permissions are required. If either is missing, only
        // the permission request is made and no picture is taken, so the page has to call again.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            lastfile = CameraHelper.createImageFile("webview");
            // The file is shared with the camera app through a FileProvider whose authority is the
            // package name plus '.fileprovider'.
            Uri imageUri = FileProvider.getUriForFile(activity, application.getPackageName() + ".fileprovider", lastfile);
            Intent cameraIntent = CameraHelper.createCameraIntent("webview", imageUri);

            application.setActivityStarted(true);
            activity.startActivityForResult(cameraIntent, CAMERA_RESULT);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale), ResourceUploadFragment.CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @JavascriptInterface
    public void openCodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("");
        integrator.setBeepEnabled(true);

        // Resets SpecialUrlHandler.lastQRActivator before a scan started from the page.
        SpecialUrlHandler.lastQRActivator = null;

        integrator.initiateScan();
    }

    public void onEventMainThread(IntentResult scanResult) {
        caller.loadUrl("javascript:onScanResult('" + scanResult.getFormatName() + "', '" + escapeJs(scanResult.getContents()) + "')");
    }

    // escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first so the escapes added afterwards are not doubled again; for
        // example it's becomes it\'s. Null input returns null, which the caller's concatenation
        // renders as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void processCameraResult(Intent data) {
        try {
            // CameraHelper post-processes lastfile in place with the fixed arguments shown before
            // the file is read. Any exception is swallowed, so the page then gets no onImageResult
            // call.
            CameraHelper.processCameraResult(lastfile, 900, 600, 90);

            String img = Base64.encodeToString(FileUtils.readFileToByteArray(lastfile), Base64.DEFAULT);
            caller.loadUrl("javascript:onImageResult('bild1', '" + img + "')");
        } catch (Exception e) {

        }
    }
}
