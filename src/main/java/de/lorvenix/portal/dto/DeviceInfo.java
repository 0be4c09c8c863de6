/*
 * Serializable device record whose fields split by direction. Setters fill what the app reports:
 * app id, push token, model, name, OS version, system and the cache flag. pin, adminDevice,
 * connectToken, webToken and components have only getters, and deviceId has both.
 * getComponentRefByName searches components linearly for an exact name match.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.ComponentReference;

import java.io.Serializable;
import java.util.List;

/**
 * The device as the portal knows it: what the app reports, plus the PIN, admin flag and the
 * components with their states for this device.
 */
public class DeviceInfo implements Serializable {

    /**
     * Kept fixed so serialized copies stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String aosPushToken;
    private String deviceId;
    private boolean clearCache;
    private String deviceModel;
    private String deviceName;
    private String osVersion;
    private String deviceSystem;
    private String pin;
    private boolean adminDevice;
    private String connectToken;
    private WebToken webToken;
    /**
     * May be null; getComponentRefByName treats that as having no components.
     */
    private List<ComponentReference> components;
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setAosPushToken(String aosPushToken) {
        this.aosPushToken = aosPushToken;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setDeviceSystem(String deviceSystem) {
        this.deviceSystem = deviceSystem;
    }
    public String getPin() {
        return pin;
    }
    public boolean isAdminDevice() {
        return adminDevice;
    }
    public String getConnectToken() {
        return connectToken;
    }
    public WebToken getWebToken() {
        return webToken;
    }
    public List<ComponentReference> getComponents() {
        return components;
    }

    /**
     * The component of that name, or null when the device does not have it.
     */
    public ComponentReference getComponentRefByName(String name) {
        if (components != null) {
            for (ComponentReference ref : components) {
                // Entries with a null name are skipped, and a null argument matches nothing
                // because equals(null) is false. If names repeat, the first match in list order
                // wins.
                if (ref.getName() != null && ref.getName().equals(name)) {
                    return ref;
                }
            }
        }
        return null;
    }

}
