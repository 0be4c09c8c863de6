/*
 * Main screen that connects the event bus with Android callbacks. It registers on the bus before
 * the base onCreate runs. It turns permission results into grant events, or into an answer to a
 * stored WebView geolocation callback. It routes activity results either to the scan result or to
 * the WebView camera handler, and starts scans and GPS updates on request. After a component
 * activation it reloads DeviceInfo and then selects the activated component; activatedComponent
 * holds the name between those two steps.
 */
package de.lorvenix.gba.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.GeolocationPermissions;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.WebViewJavascriptInterface;
import de.lorvenix.gba.component.ResourceUploadFragment;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.event.CameraAccessGrantedEvent;
import de.lorvenix.gba.event.ExtStorageAccessGrantedEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.gba.utils.InitiateScanEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.component.ComponentReference;

/**
 * The main screen: hands permission and activity results, scans and location requests of the
 * components on to them.
 */
public class MainActivity3 extends MainActivityBase {

	/**
	 * A WebView's pending geolocation request, answered when the location permission result
	 * arrives.
	 */
	public static GeolocationPermissions.Callback activeLocationPermissionsCallback;
	/**
	 * Origin passed back together with activeLocationPermissionsCallback; both are static, and the
	 * callback is cleared after one use.
	 */
	public static String activeLocationOrigin;

	/**
	 * The component a successful activation names, opened once the device info is loaded again.
	 */
	private String activatedComponent;

	/**
	 * Kept as a single instance so removeUpdates in the stop handler and in onDestroy unregisters
	 * exactly what requestLocationUpdates added.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			appContext.getEventBus().post(new LocationUpdateEvent(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registered before MainActivityBase posts the Beacon of a "beaconId" start
		((GbaApplication) getApplicationContext()).getEventBus().register(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * An outside app started without a result (e-mail, geo: link) has handed back.
	 */
	@Override
	protected void onResume() {
		appContext.setActivityStarted(false);
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as for an interrupted request, counts as denied; otherwise every
		// entry must be granted, so {GRANTED, DENIED} gives false.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (requestCode == ResourceUploadFragment.LOCATION_PERMISSION) {
			// A pending WebView request takes priority. It is answered whether the permission was
			// granted or not, with retain true, then dropped so it is not answered twice.
			if (activeLocationPermissionsCallback != null) {
				activeLocationPermissionsCallback.invoke(activeLocationOrigin, granted, true);
				activeLocationPermissionsCallback = null;
			} else if (granted) {
				// With no WebView waiting, a grant starts location updates directly.
				appContext.getEventBus().post(new RequestLocationEvent());
			}
		} else if (requestCode == ResourceUploadFragment.CAMERA_PERMISSION && granted) {
			appContext.getEventBus().post(new CameraAccessGrantedEvent());
		} else if (requestCode == ResourceUploadFragment.EXT_STORAGE_PERMISSION && granted) {
			appContext.getEventBus().post(new ExtStorageAccessGrantedEvent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		appContext.setActivityStarted(false);
		// parseActivityResult returns null for request codes other than the scanner's, so non-scan
		// results fall through to the camera check.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			appContext.getEventBus().post(scanResult);
		} else if (requestCode == WebViewJavascriptInterface.CAMERA_RESULT) {
			WebViewJavascriptInterface.instance.processCameraResult(data);
		}
	}

	public void onEventMainThread(InitiateScanEvent event) {
		// Marked before the scanner launches; onActivityResult clears it when the scan returns.
		appContext.setActivityStarted(true);
		new IntentIntegrator(this).initiateScan();
	}

	public void onEventMainThread(RequestLocationEvent event) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS provider only, at most one update every 1000 ms, with no minimum distance.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
	}

	public void onEventMainThread(StopLocationTrackingEvent event) {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * An activated component shows up once the device info is loaded again.
	 */
	public void onEventMainThread(ComponentActivator.ComponentActivatorResponse response) {
		if (response.success) {
			activatedComponent = response.componentName;
			// needsRefresh true asks for fresh device info; when it arrives,
			// onEventMainThread(DeviceInfo) selects activatedComponent.
			appContext.getEventBus().post(new LoadComponentEvent(DeviceInfo.class, null, true));
			if (!response.quiet) {
				appContext.showToast(this, getString(R.string.component_activated), Gravity.CENTER);
			}
		}
	}

	public void onEventMainThread(DeviceInfo info) {
		deviceInfo = info;
		for (NavigationItem item : navigationItems) {
			ComponentReference ref = info.getComponentRefByName(item.getName());
			// An item's ref is only overwritten when the device info has one for its name;
			// otherwise the item keeps its current ref.
			if (ref != null && ref.getRef() != null) {
				item.setRef(ref.getRef());
			}
		}
		adjustMenuVisibility(info);
		// Selected once and then cleared, so later DeviceInfo loads do not select it again.
		if (activatedComponent != null) {
			appContext.getEventBus().post(new SelectComponentEvent(activatedComponent));
			activatedComponent = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes everything this activity hooked up: its bus subscriptions and the GPS listener,
		// which would otherwise keep posting after the screen is gone.
		appContext.getEventBus().unregister(this);
		if (WebViewJavascriptInterface.instance != null) {
			appContext.getEventBus().unregister(WebViewJavascriptInterface.instance);
		}
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}
}
