/*
 * Empty GbaFragment subclass; it adds nothing to the base fragment.
 */
package de.lorvenix.gba.component.wikitude;

import de.lorvenix.gba.GbaFragment;

public class WikitudeARViewerPlaceHolder extends GbaFragment {
}
