package de.lorvenix.gba.utils;

/**
 * Opens the detail of the list entry of poiId in the list component listComponentId.
 */
public class OpenListDetailEvent {
    public String listComponentId;
    public String poiId;

    /**
     * Both ids are stored as given, without checks.
     */
    public OpenListDetailEvent(String listComponentId, String poiId) {
        this.listComponentId = listComponentId;
        this.poiId = poiId;
    }
}
