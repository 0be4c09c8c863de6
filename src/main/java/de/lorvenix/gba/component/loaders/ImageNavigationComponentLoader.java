/*
 * Loads an ImageNavigation component and prefers the network. When online it always GETs a fresh
 * copy, stamps it with the current time and stores it in the "imageNavigation" Paper book under
 * the component reference. Offline it returns the stored copy, or null if none was stored.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.ImageNavigation;

import io.paperdb.Paper;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ImageNavigationComponentLoader extends AbstractComponentLoader<ImageNavigation> {

    public ImageNavigationComponentLoader() {
        super(ImageNavigation.class);
    }


    @Override
    public ImageNavigation loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("imageNavigation/" + event.componentRef);
        // The stored copy is read first so that it is what comes back when offline.
        ImageNavigation imageNavigation = Paper.book("imageNavigation").read(event.componentRef);
        if (application.weAreOnline()) {
            HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
            ResponseEntity<ImageNavigation> response = restTemplate.exchange(url, HttpMethod.GET, request, ImageNavigation.class);
            imageNavigation = response.getBody();
            imageNavigation.setLastServerUpdate(new Date());
            Paper.book("imageNavigation").write(event.componentRef, imageNavigation);

        }
        return imageNavigation;
    }
}
