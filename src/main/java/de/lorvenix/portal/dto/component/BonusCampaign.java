/*
 * Id and name of a bonus campaign, exposed through getters only.
 */
package de.lorvenix.portal.dto.component;

public class BonusCampaign {

    private String id;
    private String name;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }

}
