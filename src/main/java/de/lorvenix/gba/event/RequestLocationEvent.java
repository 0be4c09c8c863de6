package de.lorvenix.gba.event;

/**
 * Asks MainActivity3 for location updates; continuous keeps them coming until a
 * StopLocationTrackingEvent.
 */
public class RequestLocationEvent {
    public boolean continuous;

    /**
     * Leaves continuous false, so only single updates are asked for.
     */
    public RequestLocationEvent() {
    }

    public RequestLocationEvent(boolean continuous) {
        this.continuous = continuous;
    }
}
