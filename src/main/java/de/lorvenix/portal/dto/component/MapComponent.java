package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.Poi;

import java.util.List;

/**
 * A map: centre, Google map type and zoom, the POIs, and the marker groups used with their
 * legend labels (same order).
 */
public class MapComponent {

    /**
     * Primitive, so 0.0 when the data leaves the centre out.
     */
    private double latitude;
    private double longitude;
    private int mapType;
    private float zoomLevel;
    private boolean showUserLocation;
    /**
     * Parallel to markerLabels: the label at index i belongs to the marker group at index i, so
     * both lists must keep the same length and order.
     */
    private List<String> markersUsed;
    private List<String> markerLabels;
    private List<Poi> pois;
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public int getMapType() {
        return mapType;
    }
    public float getZoomLevel() {
        return zoomLevel;
    }
    public boolean isShowUserLocation() {
        return showUserLocation;
    }
    public List<String> getMarkersUsed() {
        return markersUsed;
    }
    public List<String> getMarkerLabels() {
        return markerLabels;
    }
    public List<Poi> getPois() {
        return pois;
    }

}
