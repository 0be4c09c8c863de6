/*
 * Mutable drawer entry. Name, icon, title and position are fixed at construction. ref is updated
 * whenever DeviceInfo supplies a component reference. fragmentClazz stays null until it is set.
 * adminItem and state are public and set from outside.
 */
package de.lorvenix.gba.navigation;

import android.graphics.drawable.Drawable;

import de.lorvenix.portal.dto.component.ComponentReference;

/**
 * One drawer entry: the component it opens and the fragment class that shows it.
 */
public class NavigationItem {
    private String ref;
    private String name;
    private Drawable icon;
    private String title;
    private int position;
    private Class<?> fragmentClazz;
    public boolean adminItem;
    public ComponentReference.ComponentState state;

    public NavigationItem(String ref, String name, Drawable icon, String title, int position) {
        this.ref = ref;
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.position = position;
    }

    public String getRef() {
        return ref;
    }

    /**
     * MainActivity3 overwrites this from DeviceInfo, matching components by name.
     */
    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public Class<?> getFragmentClazz() {
        return fragmentClazz;
    }

    public void setFragmentClazz(Class<?> fragmentClazz) {
        this.fragmentClazz = fragmentClazz;
    }
}
