/*
 * Serializable colour settings: the app colour as separate r, g and b ints, plus seven
 * Android-specific colour strings for header and menu parts. There are no setters or constructor
 * arguments, so an instance carries whatever values were filled in when it was created.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * The app colour as RGB plus optional Android colours ("#RRGGBB") for header and menu.
 */
public class AppColor implements Serializable {

    /**
     * A fixed version id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int r;
    private int g;
    private int b;
    private String aos_headerBgColor;
    private String aos_headerTextColor;
    private String aos_menuIconColor;
    private String aos_menuTextColor;
    private String aos_menuHeaderBgColor;
    private String aos_menuHeaderTextColor;
    private String aos_menuBgColor;
    public int getR() {
        return r;
    }
    public int getG() {
        return g;
    }
    public int getB() {
        return b;
    }
    public String getAos_headerBgColor() {
        return aos_headerBgColor;
    }
    public String getAos_headerTextColor() {
        return aos_headerTextColor;
    }
    public String getAos_menuIconColor() {
        return aos_menuIconColor;
    }
    public String getAos_menuTextColor() {
        return aos_menuTextColor;
    }
    public String getAos_menuHeaderBgColor() {
        return aos_menuHeaderBgColor;
    }
    public String getAos_menuHeaderTextColor() {
        return aos_menuHeaderTextColor;
    }
    public String getAos_menuBgColor() {
        return aos_menuBgColor;
    }

}
