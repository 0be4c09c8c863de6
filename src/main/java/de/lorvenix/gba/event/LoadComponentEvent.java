/*
 * A request naming a result type and a component reference. The two shorter constructors default
 * componentRef to null and needsRefresh to false.
 */
package de.lorvenix.gba.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the loader of componentType for the component componentRef; the loader posts the result.
 */
public class LoadComponentEvent {
    public Class componentType;
    public String componentRef;
    public boolean needsRefresh;
    /**
     * Created empty per instance, so senders append extra inputs after construction, as
     * DSAMainFragment does with a card.
     */
    public List<Object> args = new ArrayList<>();

    public LoadComponentEvent(Class componentType) {
        this(componentType, null);
    }

    public LoadComponentEvent(Class componentType, String componentRef) {
        this(componentType, componentRef, false);
    }

    public LoadComponentEvent(Class componentType, String componentRef, boolean needsRefresh) {
        this.componentType = componentType;
        this.componentRef = componentRef;
        this.needsRefresh = needsRefresh;
    }
}
