/*
 * Contract for the main activity: it exposes its navigation items and a reset method.
 */
package de.lorvenix.gba.component;

import de.lorvenix.gba.navigation.NavigationItem;

import java.util.List;

public interface GbaMainActivity {
    void resetMenuIndexAndKillYourself();

    List<NavigationItem> getNavigationItems();
}
