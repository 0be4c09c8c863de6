/*
 * Posts the PushNotification passed as the event's first argument to the path for this app's id
 * and returns the server's answer. If the request fails, it returns the same object with the
 * failure recorded in its exception field.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.PushNotification;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class PushNotificationComponentLoader extends AbstractComponentLoader<PushNotification> {


    public PushNotificationComponentLoader() {
        super(PushNotification.class);

    }

    @Override
    protected PushNotification loadComponent(LoadComponentEvent evt) throws Exception {
        String url = getRestAPIUrl("pushNotification/" + application.getAppId());

        // A missing argument, or one of another type, throws here before the try block, so only
        // request failures end up in result.exception.
        PushNotification result = (PushNotification) evt.args.get(0);

        try {
            HttpEntity<PushNotification> request = new HttpEntity<>(result, getHttpSecurityCredentials());
            ResponseEntity<PushNotification> response = restTemplate.exchange(url, HttpMethod.POST, request, PushNotification.class);
            result = response.getBody();

        } catch (Exception e) {
            result.exception = e;
        }
        return result;
    }
}
