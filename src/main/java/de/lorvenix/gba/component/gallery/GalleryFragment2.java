/*
 * A bare GbaFragment subclass; nothing is overridden here.
 */
package de.lorvenix.gba.component.gallery;

import de.lorvenix.gba.GbaFragment;

public class GalleryFragment2 extends GbaFragment {
}
