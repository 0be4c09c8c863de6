/*
 * Event type with no fields; its type alone is the signal.
 */
package de.lorvenix.gba.event;

public class ResumeEvent {
}
