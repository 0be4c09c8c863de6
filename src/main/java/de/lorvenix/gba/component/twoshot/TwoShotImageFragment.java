/*
 * Empty GbaFragment subclass; it adds nothing to the base fragment.
 */
package de.lorvenix.gba.component.twoshot;

import de.lorvenix.gba.GbaFragment;

public class TwoShotImageFragment extends GbaFragment {
}
