/*
 * Adds nothing beyond GbaFragment's registration and resume handling.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.GbaFragment;

public class ChatFragment extends GbaFragment {
}
