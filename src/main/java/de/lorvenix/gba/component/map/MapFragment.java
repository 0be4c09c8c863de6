/*
 * Shows a map component on a Google map, with a legend that filters pins by marker group.
 * onActivityCreated subscribes to the app's event bus and posts a load request. The MapComponent
 * that comes back is stored, marks every group visible, rebuilds the options menu and asks for the
 * map, and onMapReady then centres the camera and adds the pins. Legend clicks change
 * markersToShow and post the menu item through the bus, where the MenuItem handler sets marker
 * visibility. Clicking an info window finds the pin's Poi by marker id and opens a list detail
 * screen, the Google Maps app or MapLinkActivity.
 */
package de.lorvenix.gba.component.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.ResourceUploadFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.Poi;
import de.lorvenix.portal.dto.component.ListComponent;
import de.lorvenix.portal.dto.component.MapComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class MapFragment extends com.google.android.gms.maps.MapFragment implements GoogleMap.OnInfoWindowClickListener, MenuItem.OnMenuItemClickListener, OnMapReadyCallback {

    private GbaApplication appContext;
    private String componentRef;

    /**
     * Legend submenu, created hidden in onCreateOptionsMenu and filled in onPrepareOptionsMenu,
     * which relies on it already existing.
     */
    private SubMenu legende;

    private GoogleMap googleMap;
    private MapComponent mapComponent;
    /**
     * Id of the list entry to open once the requested ListComponent arrives; it is set by
     * onInfoWindowClick.
     */
    private String selectedListEntryId;
    /**
     * Names of the marker groups whose pins are shown; it starts with every group the component
     * uses.
     */
    private Set<String> markersToShow = new HashSet<>();
    /**
     * markers and markerGroup are parallel lists: index i holds a marker and the group it was
     * drawn with, and addPins appends to both together.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<String> markerGroup = new ArrayList<>();

    /**
     * Registers on the bus before posting the load request so the MapComponent result can reach
     * its handler. The isRegistered check stops a repeat call from registering twice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        componentRef = getArguments().getString("componentRef");
        appContext = (GbaApplication) getActivity().getApplicationContext();
        if (!appContext.getEventBus().isRegistered(this)) {
            appContext.getEventBus().register(this);
        }
        getActivity().setProgressBarIndeterminateVisibility(true);
        setHasOptionsMenu(true);
        appContext.getEventBus().post(new LoadComponentEvent(MapComponent.class, componentRef));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        legende = menu.addSubMenu("legende");
        legende.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        legende.getItem().setIcon(R.drawable.legende_transparent);
        // Stays hidden until onPrepareOptionsMenu finds at least one marker group.
        legende.getItem().setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cleared first because the menu is prepared again after each invalidateOptionsMenu, which
        // would otherwise add every group a second time.
        legende.clear();

        if (mapComponent != null) {
            int pos = 0;
            // Labels are taken by position, so getMarkerLabels needs an entry for every index of
            // getMarkersUsed. For example, groups "red" and "blue" with labels "Shops" and "Parks"
            // give "Shops" with pinred and "Parks" with pinblue.
            for (String group : mapComponent.getMarkersUsed()) {
                legende.getItem().setVisible(true);
                MenuItem l = legende.add(mapComponent.getMarkerLabels().get(pos));
                int markerRes = appContext.getResources().getIdentifier("pin" + group, "drawable", appContext.getPackageName());
                l.setIcon(markerRes);
                l.setCheckable(true);
                l.setChecked(markersToShow.contains(group));
                // The condensed title carries the group name, which onMenuItemClick reads back to
                // update markersToShow.
                l.setTitleCondensed(group);
                l.setOnMenuItemClickListener(this);
                pos++;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean newCheckState = !item.isChecked();
        item.setChecked(newCheckState);
        if (newCheckState) markersToShow.add(item.getTitleCondensed().toString());
        else markersToShow.remove(item.getTitleCondensed().toString());
        appContext.getEventBus().post(item);
        return true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ListComponent listComponent) {
        if (isAdded()) {
            getActivity().setProgressBarIndeterminateVisibility(false);
            if (listComponent != null) {
                for (ListEntry entry : listComponent.getEntries()) {
                    if (entry.getId().equals(selectedListEntryId)) {
                        //als intent hochschieben...
                        Intent i =
                                new Intent(getActivity(), ListDetailActivity.class);
                        i.putExtra("listEntry", entry);

                        appContext.setActivityStarted(true);
                        startActivityForResult(i, 99);
                        break;
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MenuItem legendPin) {
        int pos = 0;
        for (Marker m : markers) {
            if (markersToShow.contains(markerGroup.get(pos))) m.setVisible(true);
            else m.setVisible(false);
            pos++;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng center = new LatLng(mapComponent.getLatitude(), mapComponent.getLongitude());
        googleMap.setMapType(mapComponent.getMapType());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, mapComponent.getZoomLevel()));
        googleMap.setOnInfoWindowClickListener(this);
        addPins();
        if (mapComponent.isShowUserLocation()) {
            // Without the fine location permission a request is made instead, and the
            // LocationUpdateEvent handler can turn on the location layer later.
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                googleMap.setMyLocationEnabled(true);
            } else {
                EasyPermissions.requestPermissions(getActivity(), "Um den aktuellen Standort anzuzeigen, wird Zugriff auf diesen benötigt", ResourceUploadFragment.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LocationUpdateEvent event) {
        // googleMap is null before onMapReady.
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MapComponent result) {
        // Called from the event bus, possibly while the fragment is not added.
        mapComponent = result;
        // Does nothing further until the fragment is added and the result is non-null. Adding all
        // groups to markersToShow means every pin starts out visible.
        if (isAdded() && this.mapComponent != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
            markersToShow.addAll(this.mapComponent.getMarkersUsed());
            // invalidateOptionsMenu leads to onPrepareOptionsMenu, which now fills the legend from
            // the stored component.
            getActivity().invalidateOptionsMenu();
            getMapAsync(this);
        }
    }

    void addPins() {
        for (Poi p : mapComponent.getPois()) {
            // The drawable name is "pin" plus the marker group, e.g. marker "red" gives "pinred";
            // a group without its own pin gets the red one.
            int markerRes = appContext.getResources().getIdentifier("pin" + p.getMarker(), "drawable", appContext.getPackageName());
            if (markerRes == 0) markerRes = R.drawable.pin_red;

            double lng = p.getLongitude();
            double lat = p.getLatitude();

            // The decoded resource is copied into a mutable ARGB_8888 bitmap before being used as
            // the marker icon.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), markerRes).copy(Bitmap.Config.ARGB_8888, true);

            // A POI with marker text gets a text bubble instead of the pin, coloured by its group.
            // A group not listed below keeps the grey "#CCCCCC".
            if (StringUtils.isNotBlank(p.getMarkerText())) {

                IconGenerator iconGenerator = new IconGenerator(appContext);

                String rgb = "#CCCCCC";
                if (p.getMarker().equals("green")) rgb = "#59B565";
                if (p.getMarker().equals("blue")) rgb = "#0000FF";
                if (p.getMarker().equals("red")) rgb = "#FF0000";
                if (p.getMarker().equals("purple")) rgb = "#7F5AAF";
                if (p.getMarker().equals("yellow")) rgb = "#E0D977";
                if (p.getMarker().equals("orange")) rgb = "#F5A140";
                if (p.getMarker().equals("white")) rgb = "#D1D6E0";
                if (p.getMarker().equals("magenta")) rgb = "#C94876";

                iconGenerator.setColor(Color.parseColor(rgb));
                iconGenerator.setTextAppearance(R.style.MapMarkerText);
                bm = iconGenerator.makeIcon(p.getMarkerText());
            }

            MarkerOptions mops = new MarkerOptions();
            mops.position(
                    new LatLng(lat, lng));
            mops.title(p.getTitle());
            mops.icon(BitmapDescriptorFactory.fromBitmap(bm));
            mops.snippet(p.getSubtitle());
            Marker marker = googleMap.addMarker(mops);
            markers.add(marker);
            // The group is recorded before setMarker replaces the Poi's marker field with the new
            // marker's id. onInfoWindowClick matches against that id, so from this point the Poi
            // no longer holds its group name.
            markerGroup.add(p.getMarker());
            p.setMarker(marker.getId());
            if (p.isSelected()) marker.showInfoWindow();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onInfoWindowClick(Marker marker) {

        //finde Poi zum Marker
        Poi hit = null;
        for (Poi p : mapComponent.getPois()) {
            if (marker.getId().equals(p.getMarker())) {
                hit = p;
                break;
            }
        }

        if (hit != null) {
            appContext.setActivityStarted(true);

            // An internal link needs both a component and an entry id. The list is loaded over the
            // bus, and the ListComponent handler opens the entry once it arrives.
            if (StringUtils.isNotBlank(hit.getInternallink_component())
                    && StringUtils.isNotBlank(hit.getInternallink_id())) {
                appContext.getEventBus().post(new LoadComponentEvent(ListComponent.class, hit.getInternallink_component(), false));
                selectedListEntryId = hit.getInternallink_id();
                getActivity().setProgressBarIndeterminateVisibility(true);
            } else {
                // With no external link, the POI's position opens in the Google Maps app;
                // otherwise the link goes to MapLinkActivity.
                if (StringUtils.isBlank(hit.getLink())) {
                    // Builds a geo query, e.g. "geo:0,0?q=52.5,13.4(Title)", and hands it to the
                    // Google Maps app.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + hit.getLatitude() + "," + hit.getLongitude() + "(" + Uri.encode(hit.getTitle()) + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } else {
                    Intent i =
                            new Intent(getActivity(), MapLinkActivity.class);
                    i.putExtra("link", hit.getLink());
                    startActivityForResult(i, 0);
                }
            }
        }
    }

    /**
     * Looks up the activities that can view the URL and pins the intent to the first whose class
     * name contains both "google" and "maps". If none does, the intent is returned unpinned for
     * the system to resolve.
     */
    public static Intent getMapsIntent(Context context, String url) {
        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(mapsIntent, 0);
        for (int i = 0; i < activityList.size(); i++) {
            ResolveInfo app = activityList.get(i);
            if (app.activityInfo.name.contains("google") && app.activityInfo.name.contains("maps")) {
                mapsIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                return mapsIntent;
            }
        }
        return mapsIntent;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the bus from delivering events to a destroyed fragment.
        appContext.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests portrait orientation again each time the fragment resumes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
