/*
 * Posted by MainActivity3's listener with each GPS fix it receives.
 */
package de.lorvenix.gba.event;

import android.location.Location;

public class LocationUpdateEvent {
    public Location location;

    public LocationUpdateEvent(Location location) {
        this.location = location;
    }
}
