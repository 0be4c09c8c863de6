/*
 * Runs both blocking loads on a plain background thread: the project specification through
 * DataServiceImpl, and the device info by calling DeviceInfoLoader directly rather than through
 * the event bus. The results go back to the UI thread. There it either shows a no-connection toast
 * or starts MainActivity3 with both objects as extras, and it finishes in both cases.
 */
package de.lorvenix.gba.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.loaders.DeviceInfoLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.navigation.MainActivity3;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;

/**
 * The start: loads the project specification and this device's info, then opens MainActivity3
 * with them.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GbaApplication application = (GbaApplication) getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ProjectSpecification spec = application.getDataService().loadProjectSpecification(true);
                DeviceInfo info = null;
                try {
                    // DeviceInfoLoader.loadComponent declares no checked exception, so catching
                    // RuntimeException covers the failures it can raise. INSTANCE was set when
                    // GbaApplication.onCreate built the loader.
                    info = DeviceInfoLoader.getInstance().loadComponent(new LoadComponentEvent(DeviceInfo.class, null, true));
                } catch (RuntimeException e) {
                    // a refused or unanswered request counts as no connection
                }
                // Copied into a final local so the UI-thread Runnable can capture it, because info
                // itself is reassigned.
                final DeviceInfo deviceInfo = info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (spec == null || deviceInfo == null) {
                            application.showToast(SplashScreen.this, getString(R.string.splash_no_connection), Gravity.CENTER);
                        } else {
                            startMain(spec, deviceInfo);
                        }
                        // Finishes on both branches. A toast stays visible after its activity has
                        // finished.
                        finish();
                    }
                });
            }
        }).start();
    }

    private void startMain(ProjectSpecification spec, DeviceInfo deviceInfo) {
        Intent intent = new Intent(this, MainActivity3.class);
        intent.putExtra("projectSpec", spec);
        intent.putExtra("deviceConfig", deviceInfo);
        // Optional launch extras are passed on: componentId is renamed to selectedComponentId, and
        // beaconId keeps its name.
        if (getIntent().hasExtra("componentId")) {
            intent.putExtra("selectedComponentId", getIntent().getStringExtra("componentId"));
        }
        if (getIntent().hasExtra("beaconId")) {
            intent.putExtra("beaconId", getIntent().getStringExtra("beaconId"));
        }
        startActivity(intent);
    }
}
