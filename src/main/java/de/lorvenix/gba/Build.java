/*
 * Supplies a fixed build label: getBuildInfo returns "(Build 1)".
 */
package de.lorvenix.gba;

public class Build {
    private static final String BUILD = "1";

    public static String getBuildInfo() {
        return "(Build " + BUILD + ")";
    }
}
