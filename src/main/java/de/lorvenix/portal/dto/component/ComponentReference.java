package de.lorvenix.portal.dto.component;

import java.io.Serializable;

/**
 * One component of the app: its unique name, the ref its content is loaded by, type, menu title
 * and icon, and its state.
 */
public class ComponentReference implements Serializable {

    /**
     * Fixed version; changing it breaks reading references serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Besides shown and hidden, a component may be a DRAFT.
     */
    public enum ComponentState { VISIBLE, INVISIBLE, DRAFT }

    /**
     * name is the key components are looked up by, for example the componentId extra.
     */
    private String name;
    private String ref;
    private ComponentType type;
    private String title;
    private String icon;
    private ComponentState state;
    public String getName() {
        return name;
    }
    public String getRef() {
        return ref;
    }
    public ComponentType getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getIcon() {
        return icon;
    }
    public ComponentState getState() {
        return state;
    }

}
