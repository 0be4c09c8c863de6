/*
 * Carries an item's ids, pin, label, marker and last position. Ids, pin, position and update time
 * have setters, while label and marker are read-only. The ids, pin and update time have no
 * getters, so they can be filled and sent but not read back through this class.
 */
package de.lorvenix.portal.dto.component.itemtracker;

import java.util.Date;

/**
 * An item shown by an item tracker. position is {longitude, latitude}.
 */
public class TrackedItem {

    private String itemTrackerId;
    private String deviceId;
    private String pinCode;
    private String label;
    private String marker;
    private double[] position;
    private Date lastPositionUpdate;
    public void setItemTrackerId(String itemTrackerId) {
        this.itemTrackerId = itemTrackerId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
    public String getLabel() {
        return label;
    }
    public String getMarker() {
        return marker;
    }
    public double[] getPosition() {
        return position;
    }
    /**
     * Keeps the array itself, so later writes to it by the caller also move the item.
     */
    public void setPosition(double[] position) {
        this.position = position;
    }
    public void setLastPositionUpdate(Date lastPositionUpdate) {
        this.lastPositionUpdate = lastPositionUpdate;
    }

}
