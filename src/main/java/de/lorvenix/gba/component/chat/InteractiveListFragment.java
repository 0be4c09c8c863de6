/*
 * Empty subclass; GbaFragment supplies all of its behaviour.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.GbaFragment;

public class InteractiveListFragment extends GbaFragment {
}
