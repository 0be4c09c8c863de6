/*
 * Loader for DeviceInfo that keeps a static handle to the instance GbaApplication builds, so
 * SplashScreen can call it synchronously. loadComponent delegates to ExtendedDeviceInfoLoader and
 * stores the fresh deviceInfo in the default Paper book. When the extended load returns null, it
 * falls back to the stored value. loginAsAdmin reuses the shared headers but replaces their
 * Authorization with the entered credentials.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ExtendedDeviceInfo;

import io.paperdb.Paper;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * The device info the server keeps for this device, taken from ExtendedDeviceInfoLoader and
 * cached as "deviceInfo".
 */
public class DeviceInfoLoader extends AbstractComponentLoader<DeviceInfo> {

    /**
     * Overwritten by each constructor call, and null until GbaApplication.onCreate creates the
     * loader.
     */
    static DeviceInfoLoader INSTANCE;

    public static DeviceInfoLoader getInstance() {
        return INSTANCE;
    }

    public DeviceInfoLoader() {
        super(DeviceInfo.class);
        INSTANCE = this;
    }

    @Override
    public DeviceInfo loadComponent(LoadComponentEvent event) {
        ExtendedDeviceInfo extended = ExtendedDeviceInfoLoader.getInstance().loadComponent(event);
        if (extended == null) {
            // Returns the last stored value, or null if nothing was ever stored.
            return Paper.book().read("deviceInfo");
        }
        Paper.book().write("deviceInfo", extended.deviceInfo);
        return extended.deviceInfo;
    }

    /**
     * Asks the server whether user and password are the admin's.
     */
    public boolean loginAsAdmin(String user, String pass) {
        HttpHeaders headers = getHttpSecurityCredentials();
        headers.setAuthorization(new HttpBasicAuthentication(user, pass));
        try {
            Boolean ok = restTemplate.exchange(getRestAPIUrl("adminLogin"), HttpMethod.GET, new HttpEntity<Object>(headers), Boolean.class).getBody();
            // Boolean.TRUE.equals treats a null or false body as a refusal.
            return Boolean.TRUE.equals(ok);
        } catch (Exception e) {
            // Any exception, including an HTTP error status, counts as a failed login.
            return false;
        }
    }
}
