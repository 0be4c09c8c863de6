/*
 * Serializable data holder for a WLAN access token, pairing app and device ids with the device's
 * MAC and local IP address and two dates, creation and expiry. Each of the six fields has a plain
 * getter and setter, with no validation and no check linking the two dates.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

public class WLanAccessToken implements Serializable {

    /**
     * Fixed version id, so serialized tokens still load as long as the class's serialized form
     * stays compatible.
     */
    private static final long serialVersionUID = -5828004093322893204L;

    private String appId;
    private String deviceId;
    private String macAdress;
    private String localIPAdress;
    private Date creationDate;
    private Date expires;
    public Date getCreationDate() {
        return creationDate;
    }
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
    public String getLocalIPAdress() {
        return localIPAdress;
    }
    public void setLocalIPAdress(String localIPAdress) {
        this.localIPAdress = localIPAdress;
    }
    public String getAppId() {
        return appId;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public Date getExpires() {
        return expires;
    }
    public String getMacAdress() {
        return macAdress;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setExpires(Date expires) {
        this.expires = expires;
    }
    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

}
