/*
 * MainActivity3 handles this by flagging an outside activity as started and launching a ZXing
 * scan.
 */
package de.lorvenix.gba.utils;

public class InitiateScanEvent {
}
