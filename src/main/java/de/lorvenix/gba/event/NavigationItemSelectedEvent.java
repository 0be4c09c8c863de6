/*
 * Wraps the chosen drawer entry; the item reference is stored as passed, not copied.
 */
package de.lorvenix.gba.event;

import de.lorvenix.gba.navigation.NavigationItem;

public class NavigationItemSelectedEvent {
    public NavigationItem item;

    public NavigationItemSelectedEvent(NavigationItem item) {
        this.item = item;
    }
}
