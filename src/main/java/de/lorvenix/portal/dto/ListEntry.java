package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * An entry of a list component; poiId names the map POI it belongs to.
 */
public class ListEntry implements Serializable {

    /**
     * Fixed at 1; changing it makes entries serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String poiId;
    private String title;
    private String text;
    public String getId() {
        return id;
    }
    public String getPoiId() {
        return poiId;
    }
    public String getTitle() {
        return title;
    }
    public String getText() {
        return text;
    }

}
