package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * A beacon of the project; seeing it asks the server to activate its component.
 */
public class Beacon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No setter, so the id comes in through deserialization.
     */
    private String id;
    public String getId() {
        return id;
    }

}
