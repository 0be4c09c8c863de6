/*
 * Registers this device with the REST API and keeps the answer in Paper storage under
 * "extDeviceInfo". loadComponent returns the stored copy unless the event asks for a refresh or
 * nothing is stored. Only then, and only when online, does it send a PUT describing the device and
 * store what comes back. Each constructor call puts the new loader in a static field for
 * getInstance, and the push token sent is whatever was last put in the static pushToken.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ExtendedDeviceInfo;

import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ExtendedDeviceInfoLoader extends AbstractComponentLoader<ExtendedDeviceInfo> {


    /**
     * Set by each constructor call, so getInstance returns the most recently built loader, or null
     * before any was built.
     */
    static ExtendedDeviceInfoLoader INSTANCE;
    public static String pushToken;

    public static ExtendedDeviceInfoLoader getInstance() {
        return INSTANCE;
    }


    public ExtendedDeviceInfoLoader() {
        super(ExtendedDeviceInfo.class);
        INSTANCE = this;
    }

    @Override
    public ExtendedDeviceInfo loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("connected_v2");
        boolean reloadFromNetwork = event.needsRefresh;

        ExtendedDeviceInfo deviceInfo = Paper.book().read("extDeviceInfo");

        // When offline, the stored copy is returned unchanged, and that is null if nothing was
        // ever stored.
        if (reloadFromNetwork || deviceInfo == null) {
            if (application.weAreOnline()) {
                // --- get device info ---
                DeviceInfo requestInfo = new DeviceInfo();
                requestInfo.setAppId(application.getAppId());


                requestInfo.setAosPushToken(pushToken);
                String deviceUUID = application.getDeviceId_2();

                requestInfo.setDeviceId(deviceUUID);
                requestInfo.setClearCache(false);
                requestInfo.setDeviceModel(android.os.Build.MODEL);
                requestInfo.setDeviceName(android.os.Build.DEVICE);
                requestInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
                // For example, SDK_INT 29 with release "10" gives "Android 29 (10)".
                requestInfo.setDeviceSystem("Android " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")");

                ExtendedDeviceInfo putData = new ExtendedDeviceInfo();
                putData.deviceInfo = requestInfo;

                HttpEntity<ExtendedDeviceInfo> requestEntity = new HttpEntity<>(putData, getHttpSecurityCredentials());
                ResponseEntity<ExtendedDeviceInfo> response = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, ExtendedDeviceInfo.class);
                deviceInfo = response.getBody();
                Paper.book().write("extDeviceInfo", deviceInfo);
            }
        }
        return deviceInfo;
    }


}
