/*
 * Loader for MapComponent: a GET with headers only to mapComponent/{componentRef}, parsed with
 * Gson and posted by the base class.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.MapComponent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class MapComponentLoader extends AbstractComponentLoader<MapComponent> {

    public MapComponentLoader() {
        super(MapComponent.class);
    }

    @Override
    protected MapComponent loadComponent(LoadComponentEvent event) throws Exception {
        HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
        // An empty reply body gives null, and for null the base class posts nothing.
        return restTemplate.exchange(getRestAPIUrl("mapComponent/" + event.componentRef), HttpMethod.GET, request, MapComponent.class).getBody();
    }
}
