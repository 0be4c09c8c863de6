/*
 * Holds the specification as read, with getters only. The class is Serializable, so every object
 * it holds, including the elements of both lists, must be serializable too for a Java
 * serialization write to succeed.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.ComponentReference;

import java.io.Serializable;
import java.util.List;

/**
 * The app's configuration from the portal: colours, components in menu order and beacons.
 */
public class ProjectSpecification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private AppColor appColor;
    private List<ComponentReference> components;
    private List<Beacon> beacons;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public AppColor getAppColor() {
        return appColor;
    }
    /**
     * Returns the stored list itself, which is null when it was absent.
     */
    public List<ComponentReference> getComponents() {
        return components;
    }
    public List<Beacon> getBeacons() {
        return beacons;
    }

}
