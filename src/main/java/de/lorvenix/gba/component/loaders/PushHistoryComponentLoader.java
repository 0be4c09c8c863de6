/*
 * Fetches a PushHistoryComponent for the event's component reference with a GET carrying
 * getHttpSecurityCredentials. Nothing is stored locally, so each call needs the network.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.PushHistoryComponent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SuppressWarnings("WeakerAccess")
public class PushHistoryComponentLoader extends AbstractComponentLoader<PushHistoryComponent> {

    public PushHistoryComponentLoader() {
        super(PushHistoryComponent.class);
    }

    @Override
    protected PushHistoryComponent loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("pushHistoryComponent/" + event.componentRef);

        HttpEntity<Object> request = new HttpEntity<>(getHttpSecurityCredentials());
        // Nothing here catches what exchange throws, so it passes on to the caller through the
        // throws Exception clause.
        ResponseEntity<PushHistoryComponent> response = restTemplate.exchange(url, HttpMethod.GET, request, PushHistoryComponent.class);
        return response.getBody();
    }

}
