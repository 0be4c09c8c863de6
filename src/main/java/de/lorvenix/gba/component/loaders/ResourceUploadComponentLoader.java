/*
 * Loads a ResourceUploadComponent. When online it always GETs a fresh copy, stamps it with the
 * current time and stores it in the "resourceUploadComponent" Paper book keyed by component
 * reference. Offline calls return that stored copy, or null if none exists, and the event's
 * needsRefresh flag is not consulted.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;

import io.paperdb.Paper;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ResourceUploadComponentLoader extends AbstractComponentLoader<ResourceUploadComponent> {


    public ResourceUploadComponentLoader() {
        super(ResourceUploadComponent.class);
    }

    @Override
    public ResourceUploadComponent loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("resourceUploadComponent/" + event.componentRef);
        ResourceUploadComponent upload = Paper.book("resourceUploadComponent").read(event.componentRef);
        if (application.weAreOnline()) {
            HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
            ResponseEntity<ResourceUploadComponent> response = restTemplate.exchange(url, HttpMethod.GET, request, ResourceUploadComponent.class);
            upload = response.getBody();
            // The stamp is set before writing, so the stored copy records when it was last
            // fetched.
            upload.setLastServerUpdate(new Date());
            Paper.book("resourceUploadComponent").write(event.componentRef, upload);

        }
        return upload;
    }
}
