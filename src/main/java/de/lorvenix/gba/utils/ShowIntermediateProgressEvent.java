package de.lorvenix.gba.utils;

/**
 * Each one toggles the progress dialog of MainActivityBase.
 */
public class ShowIntermediateProgressEvent {
}
