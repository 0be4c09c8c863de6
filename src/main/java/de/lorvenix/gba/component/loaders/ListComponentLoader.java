/*
 * GETs listComponent/{componentRef} with the shared headers and returns the parsed ListComponent
 * for the base class to post.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.OpenListDetailEvent;
import de.lorvenix.portal.dto.component.ListComponent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Loads a list; loaded for an OpenListDetailEvent (args[0]) it carries that event's poi as the
 * selected one.
 */
public class ListComponentLoader extends AbstractComponentLoader<ListComponent> {

    public ListComponentLoader() {
        super(ListComponent.class);
    }

    @Override
    protected ListComponent loadComponent(LoadComponentEvent event) throws Exception {
        HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
        ListComponent list = restTemplate.exchange(getRestAPIUrl("listComponent/" + event.componentRef), HttpMethod.GET, request, ListComponent.class).getBody();
        // args may be empty. Only an OpenListDetailEvent in the first slot selects a poi: with
        // that as args[0], the list's selected poi id becomes the event's poiId. Any other first
        // argument is ignored.
        if (!event.args.isEmpty() && event.args.get(0) instanceof OpenListDetailEvent) {
            list.setSelectedPoiId(((OpenListDetailEvent) event.args.get(0)).poiId);
        }
        return list;
    }
}
