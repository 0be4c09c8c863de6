package de.lorvenix.gba.services;

/**
 * Local data store handed to DataServiceImpl.
 */
public class DataStore {
}
