/*
 * A bare GbaFragment subclass with no code of its own.
 */
package de.lorvenix.gba.component.bonusbooklet;

import de.lorvenix.gba.GbaFragment;

public class BonusBookletFragment2 extends GbaFragment {
}
