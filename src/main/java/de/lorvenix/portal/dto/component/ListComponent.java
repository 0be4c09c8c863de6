package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.ListEntry;

import java.util.List;

public class ListComponent {

    /**
     * Returned as held, not copied; each entry may point at a map POI by poiId.
     */
    private List<ListEntry> entries;
    /**
     * Set by the app when the list is loaded to open the entry of that POI; not from the portal.
     */
    private String selectedPoiId;
    public List<ListEntry> getEntries() {
        return entries;
    }
    public String getSelectedPoiId() {
        return selectedPoiId;
    }
    public void setSelectedPoiId(String selectedPoiId) {
        this.selectedPoiId = selectedPoiId;
    }

}
