// Stand-in for Google Play services' Marker (not served here): a kept marker with its options and visibility.
package com.google.android.gms.maps.model;

/**
 * Copies the options' values and keeps visibility and info-window flags that change nothing on
 * screen, unlike a real marker.
 */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
