package de.lorvenix.portal.dto;

/**
 * Only used as a load key; carries no data.
 */
public class Barcodes {
}
