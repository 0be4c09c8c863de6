// Stand-in for ZXing's IntentIntegrator (zxing-android-embedded fails to load without androidx): the barcode scanner app's SCAN intent protocol.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;

/**
 * Sends the external scanner app's SCAN action with formats, prompt and beep as extras, whereas
 * zxing-android-embedded opens its own capture screen, so without such an app
 * startActivityForResult throws ActivityNotFoundException.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final Collection<String> ALL_CODE_TYPES = null;

    private final Activity activity;
    private Collection<String> desiredBarcodeFormats;
    private String prompt;
    private boolean beepEnabled = true;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void setDesiredBarcodeFormats(Collection<String> formats) {
        desiredBarcodeFormats = formats;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setBeepEnabled(boolean enabled) {
        beepEnabled = enabled;
    }

    public void initiateScan() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        if (desiredBarcodeFormats != null) {
            intent.putExtra("SCAN_FORMATS", String.join(",", desiredBarcodeFormats));
        }
        if (prompt != null) {
            intent.putExtra("PROMPT_MESSAGE", prompt);
        }
        intent.putExtra("BEEP_ENABLED", beepEnabled);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new IntentResult(null, null);
    }
}
