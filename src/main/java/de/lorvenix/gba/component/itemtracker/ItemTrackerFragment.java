/*
 * Shows a map of tracked items and can send this device's position to the server for them. After
 * the permission and location-service checks, the first LocationUpdateEvent starts a polling loop
 * on customHandler. Every 10 seconds that loop posts UpdateMarkers, whose handler sets up the map
 * once and then fetches all items and redraws one marker per item. The switch decides whether each
 * location update is also posted, using the TrackedItem stored in Paper under componentRef by the
 * pin registration in the options menu. initialized, currentLocation and sendOwnPosition are
 * shared between the background location handler and main-thread code.
 */
package de.lorvenix.gba.component.itemtracker;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.ResourceUploadFragment;
import de.lorvenix.gba.event.ExtStorageAccessGrantedEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.portal.dto.component.itemtracker.TrackedItem;

import io.paperdb.Paper;

import java.util.Date;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemTrackerFragment extends GbaFragment {
	MapView map;
	/**
	 * Holds the latest location fix. It is written on the background thread and read by the first
	 * UpdateMarkers to center the map.
	 */
	Location currentLocation;
	/**
	 * Set by the first UpdateMarkers. Until then the loop is started by location updates, not by
	 * onResume.
	 */
	boolean initialized = false;
	/**
	 * Written by the switch on the main thread and read by the location handler on the background
	 * thread.
	 */
	boolean sendOwnPosition = false;

	public ItemTrackerFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		application.setActivityStarted(true);
		// The polling loop runs while the map is shown; onPause stops it.
		if (initialized) {
			// Before the first poll has set up the map, starting the loop is left to
			// onEventBackgroundThread.
			customHandler.postDelayed(checkForUpdatesThread, 100);
		}
	}

	@Override
	public void onPause() {
		customHandler.removeCallbacks(checkForUpdatesThread);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.itemtracker_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// osmdroid sends this value as the User-Agent when it downloads map tiles.
		OpenStreetMapTileProviderConstants.setUserAgentValue(application.getPackageName());
		map = (MapView) view.findViewById(R.id.trackermap);
		Switch toggle = (Switch) view.findViewById(R.id.tracker_switch);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					application.getEventBus().post(new RequestLocationEvent(true));
					view.findViewById(R.id.tracker_send_indicator).setVisibility(View.VISIBLE);
					sendOwnPosition = true;
				} else {
					application.getEventBus().post(new StopLocationTrackingEvent());
					view.findViewById(R.id.tracker_send_indicator).setVisibility(View.INVISIBLE);
					sendOwnPosition = false;
				}
			}
		});
		// Reset so that no position is sent until the switch is turned on.
		sendOwnPosition = false;
		permissionCheck();
	}

	private void permissionCheck() {
		// Both permissions are requested together, matching the rationale text: location for the
		// map's starting view and storage for cached map data.
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
			// have our permissions
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				application.getEventBus().post(new RequestLocationEvent(false));
			} else {
				MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
					.title("Hinweis")
					.content("Bitte aktivieren Sie die Standortdienste auf Ihrem Gerät und starten Sie die App neu!")
					.positiveText("OK")
					.onAny(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// After the notice, location is requested with the same flag value the
							// switch uses when sending is turned on.
							application.getEventBus().post(new RequestLocationEvent(true));
						}
					})
					.build();
				dialog.show();
			}
		} else {
			// The request code is shared with ResourceUploadFragment, and the
			// ExtStorageAccessGrantedEvent handler below runs this check again.
			EasyPermissions.requestPermissions(getActivity(), "Wir benötigen den aktuellen Standort, um den initialen Kartenausschnitt optimal zu bestimmen. Weiterhin werden Kartendaten auf dem Gerät gespeichert, um den Aufbau der Darstellung zu beschleunigen und den Netzwerkverkehr zu reduzieren.", ResourceUploadFragment.EXT_STORAGE_PERMISSION, perms);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add("Anmelden")
			.setIcon(R.drawable.ic_local_taxi_white_48dp)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					showPinDialog();
					return true;
				}
			})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	private void showPinDialog() {
		// The typed text is masked like a password and passed to registerDevice as the pin.
		new MaterialDialog.Builder(getActivity())
			.title("Anmeldung")
			.content("Bitte geben Sie den Anmeldecode ein")
			.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
			.input("", "", new MaterialDialog.InputCallback() {
				@Override
				public void onInput(MaterialDialog dialog, CharSequence input) {
					registerDevice(input.toString());
				}
			})
			.show();
	}

	private void registerDevice(String pinCode) {
		TrackedItem self = new TrackedItem();
		self.setItemTrackerId(this.componentRef);
		self.setDeviceId(application.getDeviceId_2());
		self.setPinCode(pinCode);
		// The call runs asynchronously, so the fragment may be detached when the callback arrives;
		// that is why the view is touched only when isAdded.
		Call<TrackedItem> call = Tellavio.getTellavioAPI().registerToTrackedItem(this.componentRef, self);
		call.enqueue(new Callback<TrackedItem>() {
			@Override
			public void onResponse(Call<TrackedItem> call, Response<TrackedItem> response) {
				TrackedItem result = response.body();
				if (result == null) {
					showError("Registrierung fehlgeschlagen!");
				} else {
					// remember it is myself
					Paper.book("itemTracker").write(componentRef, result);
					// isTrackedDevice checks this stored entry, and each location update sends it
					// while the switch is on.
					if (isAdded()) {
						getView().findViewById(R.id.tracker_position_card).setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Call<TrackedItem> call, Throwable t) {
				showError("Registrierung fehlgeschlagen!");
			}
		});
	}

	private boolean isTrackedDevice() {
		TrackedItem self = Paper.book("itemTracker").read(this.componentRef);
		// Only presence counts: any entry stored for this componentRef marks the device as
		// registered.
		return self != null;
	}

	private void showError(String msg) {
		application.showToast(getActivity(), msg, Gravity.CENTER);
	}

	public void onEventBackgroundThread(LocationUpdateEvent event) {
		application.setActivityStarted(true);
		currentLocation = event.location;
		if (sendOwnPosition) {
			TrackedItem self = Paper.book("itemTracker").read(componentRef);
			// The timestamp is cleared and the device id refreshed before the stored item is sent
			// with its new position.
			self.setLastPositionUpdate(null);
			self.setDeviceId(application.getDeviceId_2());
			// Longitude comes first in the array, and the marker code reads index 1 as latitude
			// and index 0 as longitude to match.
			self.setPosition(new double[]{currentLocation.getLongitude(), currentLocation.getLatitude()});
			Call<String> call = Tellavio.getTellavioAPI().postCurrentPosition(self);
			try {
				// The label refresh is posted before the blocking execute on this thread, so the
				// label changes even when the upload fails.
				application.getEventBus().post(new PositionRefresh(currentLocation));
				call.execute();
			} catch (Exception e) {
				Log.e(ItemTrackerFragment.class.getSimpleName(), "Problem", e);
			}
		}
		// The first location starts the polling loop. More updates can arrive before the first
		// UpdateMarkers sets initialized; each takes back the loop's pending run, so one loop runs.
		if (!initialized) {
			customHandler.removeCallbacks(checkForUpdatesThread);
			customHandler.postDelayed(checkForUpdatesThread, 100);
		}
	}

	public void onEventMainThread(PositionRefresh event) {
		if (isAdded()) {
			TextView label = (TextView) getView().findViewById(R.id.tracker_position);
			label.setText("zuletzt am " + new Date().toLocaleString());
		}
	}

	public void onEventMainThread(UpdateMarkers event) {
		// The progress indicator is shown on every poll and hidden in each callback path below.
		application.showGlobalProgress(true);

		if (!initialized) {
			// One-time map setup on the first poll: zoom level 12, centered on the known location
			// if there is one.
			initialized = true;
			map.setBuiltInZoomControls(true);
			map.setMultiTouchControls(true);
			map.setTilesScaledToDpi(true);
			map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
			IMapController mapController = map.getController();
			mapController.setZoom(12);
			if (currentLocation != null) {
				GeoPoint startPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
				mapController.setCenter(startPoint);
			}
			// Shows the position card again for a device registered in an earlier session.
			if (isTrackedDevice()) {
				getView().findViewById(R.id.tracker_position_card).setVisibility(View.VISIBLE);
			}
		}

		Call<List<TrackedItem>> call = Tellavio.getTellavioAPI().loadAllItems(this.componentRef);
		call.enqueue(new Callback<List<TrackedItem>>() {
			@Override
			public void onResponse(Call<List<TrackedItem>> call, Response<List<TrackedItem>> response) {
				// A null body (an error response) keeps the markers shown.
				List<TrackedItem> items = response.body();
				if (items == null) {
					application.showGlobalProgress(false);
					return;
				}

				// The whole overlay list is replaced, so items no longer returned by the server
				// also lose their markers.
				map.getOverlays().clear();
				for (TrackedItem trackedItem : items) {
					Marker marker = new Marker(map);
					marker.setTitle(trackedItem.getLabel());
					// The position is [longitude, latitude], so for example {13.4, 52.5} gives
					// GeoPoint(52.5, 13.4).
					marker.setPosition(new GeoPoint(trackedItem.getPosition()[1], trackedItem.getPosition()[0]));
					// Hyphen and underscore spellings map to the same ice icons, and an unknown or
					// null marker falls back to the car icon.
					if ("taxi".equals(trackedItem.getMarker())) {
						marker.setIcon(getResources().getDrawable(R.drawable.taxi));
					} else if ("car".equals(trackedItem.getMarker())) {
						marker.setIcon(getResources().getDrawable(R.drawable.itemtracker_car));
					} else if ("ice-truck".equals(trackedItem.getMarker()) || "ice_truck".equals(trackedItem.getMarker())) {
						marker.setIcon(getResources().getDrawable(R.drawable.ice_truck));
					} else if ("ice-bike".equals(trackedItem.getMarker()) || "ice_bike".equals(trackedItem.getMarker())) {
						marker.setIcon(getResources().getDrawable(R.drawable.ice_bike));
					} else {
						// default = car
						marker.setIcon(getResources().getDrawable(R.drawable.itemtracker_car));
					}

					map.getOverlays().add(marker);
				}

				map.invalidate();
				application.showGlobalProgress(false);
			}

			@Override
			public void onFailure(Call<List<TrackedItem>> call, Throwable t) {
				application.showGlobalProgress(false);
			}
		});
	}

	/**
	 * This Handler is bound to the looper of the thread that constructs the fragment, so the
	 * runnable and its UpdateMarkers post run there.
	 */
	private Handler customHandler = new Handler();
	/**
	 * Reschedules itself every 10 seconds until onPause takes it back.
	 */
	private Runnable checkForUpdatesThread = new Runnable() {
		@Override
		public void run() {
			// triggers updateMarkers
			application.getEventBus().post(new UpdateMarkers());
			customHandler.postDelayed(checkForUpdatesThread, 10000);
		}
	};

	/**
	 * Listen to this event to fetch updates (e.g. changes in positions)
	 */
	public static class UpdateMarkers {
	}

	/**
	 * Carries the location to the main-thread label handler, which shows the current time instead
	 * of any value from the location.
	 */
	public static class PositionRefresh {
		public Location location;

		PositionRefresh(Location location) {
			this.location = location;
		}
	}

	public void onEventMainThread(ExtStorageAccessGrantedEvent event) {
		// chain to other handler
		permissionCheck();
		// After the permission check runs again, this component is selected once more through the
		// event bus.
		application.getEventBus().post(new SelectComponentEvent(componentRef));
	}
}
