package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * A beacon of the project; seeing it activates the named component.
 */
public class Beacon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String componentName;
    public String getId() {
        return id;
    }
    public String getComponentName() {
        return componentName;
    }

}
