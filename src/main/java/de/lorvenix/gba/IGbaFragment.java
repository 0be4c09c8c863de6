/*
 * Screens report the orientation they request as an ActivityInfo orientation constant.
 */
package de.lorvenix.gba;

public interface IGbaFragment {
    int getRequestedOrientation();
}
