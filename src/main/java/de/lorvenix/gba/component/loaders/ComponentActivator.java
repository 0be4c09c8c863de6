/*
 * Bound to ComponentActivatorResponse, so it answers only events of that type and posts the
 * server's reply back on the bus. The request is a POST with no body that carries the shared
 * credentials headers.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Asks the server to activate the component behind an activator (args[0] its type, the
 * componentRef its id) for this device.
 */
public class ComponentActivator extends AbstractComponentLoader<ComponentActivator.ComponentActivatorResponse> {

    /**
     * The value for args[0] when the activator is a beacon, giving the path
     * activate/beacon/{componentRef}.
     */
    public static final String TYPE_BEACON = "beacon";

    public ComponentActivator() {
        super(ComponentActivatorResponse.class);
    }

    @Override
    protected ComponentActivatorResponse loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("activate/" + event.args.get(0) + "/" + event.componentRef);
        HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
        return restTemplate.exchange(url, HttpMethod.POST, request, ComponentActivatorResponse.class).getBody();
    }

    /**
     * Gson fills these fields from the reply. Any field the reply lacks stays false or null.
     */
    public static class ComponentActivatorResponse {
        public boolean success;
        public boolean quiet;
        public String componentName;
    }
}
