/*
 * Event type with no fields, so a subscriber gets no upload details from it.
 */
package de.lorvenix.gba.event;

public class UploadImageResult {
}
