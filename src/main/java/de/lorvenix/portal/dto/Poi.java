/*
 * Carries one map point as read from JSON: id, texts, marker group, coordinates, selection flag
 * and links. Only marker has a setter, so the app can move a pin to another colour group while
 * every other value stays as read. Fields that are never set keep Java defaults: null for strings,
 * 0.0 for coordinates and false for selected.
 */
package de.lorvenix.portal.dto;

/**
 * A map point. marker names the pin colour group; the internal link names a list component and
 * one of its entries.
 */
public class Poi {

    private String id;
    private String title;
    private String subtitle;
    private String marker;
    private String markerText;
    private double latitude;
    private double longitude;
    private boolean selected;
    private String link;
    private String internallink_component;
    private String internallink_id;
    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getMarker() {
        return marker;
    }
    /**
     * The only mutator here; it changes which colour group this pin is drawn with.
     */
    public void setMarker(String marker) {
        this.marker = marker;
    }
    public String getMarkerText() {
        return markerText;
    }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public boolean isSelected() {
        return selected;
    }
    public String getLink() {
        return link;
    }
    public String getInternallink_component() {
        return internallink_component;
    }
    public String getInternallink_id() {
        return internallink_id;
    }

}
