/*
 * Holds id and name as received plus a fetch time; lastServerUpdate is null until the app calls
 * its setter, the only mutator here.
 */
package de.lorvenix.portal.dto.component;

import java.util.Date;

public class WikitudeARComponent {

    private String id;
    private String name;
    /**
     * When the app last fetched it; set by the app.
     */
    private Date lastServerUpdate;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public Date getLastServerUpdate() {
        return lastServerUpdate;
    }
    public void setLastServerUpdate(Date lastServerUpdate) {
        this.lastServerUpdate = lastServerUpdate;
    }

}
