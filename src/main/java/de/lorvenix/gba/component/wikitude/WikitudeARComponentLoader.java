/*
 * Loads a WikitudeARComponent for a component reference, fetching it from the server when online
 * and falling back to the copy cached on the device.
 */
package de.lorvenix.gba.component.wikitude;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.WikitudeARComponent;

import io.paperdb.Book;
import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class WikitudeARComponentLoader extends AbstractComponentLoader<WikitudeARComponent> {

    public WikitudeARComponentLoader() {
        super(WikitudeARComponent.class);
    }

    @Override
    protected WikitudeARComponent loadComponent(LoadComponentEvent event) throws Exception {
        Book cache = Paper.book(event.componentRef);

        // With nothing cached, a new empty component is the default, so the cache read itself
        // never yields null.
        WikitudeARComponent result = cache.read("component", new WikitudeARComponent());

        if (application.weAreOnline()) {
            try {
                String url = getRestAPIUrl("wikitudeARComponent/" + event.componentRef);
                // The request carries the security credentials. The response body replaces the
                // result and is written back to the cache, so a later offline load returns it.
                HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
                ResponseEntity<WikitudeARComponent> response = restTemplate.exchange(url, HttpMethod.GET, request, WikitudeARComponent.class);
                result = response.getBody();
                cache.write("component", result);
            } catch (Exception e) {
                // ignored, the cached component is returned instead
            }
        }

        return result;
    }
}
