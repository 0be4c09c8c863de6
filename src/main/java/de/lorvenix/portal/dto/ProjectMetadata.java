/*
 * Id and name of a project, readable only through getters.
 */
package de.lorvenix.portal.dto;

public class ProjectMetadata {

    private String id;
    private String name;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }

}
