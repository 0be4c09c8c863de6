package de.lorvenix.portal.dto;

/**
 * Wrapper the portal exchanges on connect.
 */
public class ExtendedDeviceInfo {

    /**
     * Public field without accessors; the wrapper holds only this one value.
     */
    public DeviceInfo deviceInfo;

}
