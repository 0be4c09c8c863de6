/*
 * Declares no members; its behaviour comes from GbaFragment alone.
 */
package de.lorvenix.gba.component;

import de.lorvenix.gba.GbaFragment;

public class ListFragment extends GbaFragment {
}
