/*
 * Base class for bus-registered loaders. Each instance is bound to one component class, and it
 * ignores any LoadComponentEvent whose componentType is a different class. The subclass's
 * loadComponent runs on an EventBus background thread, and its result or failure goes back onto
 * the same bus. The helpers build server URLs and the headers each request carries: basic auth,
 * Device and a JSON Accept header.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;

import java.util.Collections;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * Answers LoadComponentEvents for one component type in the background: posts the loaded
 * component, or a LoadComponentExceptionWrapper when loading failed.
 */
public abstract class AbstractComponentLoader<T> {

    protected GbaApplication application;
    protected RestTemplate restTemplate;
    private Class<T> type;

    /**
     * Reads the application singleton, so instances must be created after GbaApplication.onCreate
     * has built the RestTemplate.
     */
    protected AbstractComponentLoader(Class<T> type) {
        this.type = type;
        this.application = GbaApplication.getInstance();
        this.restTemplate = application.getRestTemplate();
    }

    protected abstract T loadComponent(LoadComponentEvent event) throws Exception;

    public void onEventAsync(LoadComponentEvent event) {
        if (!type.equals(event.componentType)) {
            return;
        }
        try {
            T result = loadComponent(event);
            // A null result posts nothing, so a screen waiting for the component receives neither
            // a value nor an error.
            if (result != null) {
                application.getEventBus().post(result);
            }
        } catch (Exception e) {
            application.getEventBus().post(new LoadComponentExceptionWrapper(e, event));
        }
    }

    /**
     * The path is appended without a separator, so the configured server URL must end with a
     * slash.
     */
    protected String getRestAPIUrl(String path) {
        return application.getServerUrl() + path;
    }

    protected HttpHeaders getHttpSecurityCredentials() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAuthorization(new HttpBasicAuthentication(application.getUser(), application.getAppPassword()));
        headers.add("Device", application.getDeviceId_2());
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        return headers;
    }
}
