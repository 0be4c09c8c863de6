/*
 * Loads a WlanAccessComponent with a stored-first policy. The copy in the "wlanAccessComponent"
 * Paper book, keyed by component reference, is returned unless the event asks for a refresh or
 * none is stored. Only then, and only when online, is a fresh copy fetched.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.WlanAccessComponent;

import io.paperdb.Paper;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class WLanAccessComponentLoader extends AbstractComponentLoader<WlanAccessComponent> {


    public WLanAccessComponentLoader() {
        super(WlanAccessComponent.class);
    }

    @Override
    public WlanAccessComponent loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("wlanAccessComponent/" + event.componentRef);
        boolean reloadFromNetwork = event.needsRefresh;

        WlanAccessComponent wlan = Paper.book("wlanAccessComponent").read(event.componentRef);
        // For example, a stored copy with needsRefresh false is returned without any network call,
        // and needsRefresh true while offline also returns the stored copy.
        if (reloadFromNetwork || wlan == null) {
            if (application.weAreOnline()) {
                HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
                ResponseEntity<WlanAccessComponent> response = restTemplate.exchange(url, HttpMethod.GET, request, WlanAccessComponent.class);
                wlan = response.getBody();
                // The fetched copy is stamped and written back to the book for the next call.
                wlan.setLastServerUpdate(new Date());
                Paper.book("wlanAccessComponent").write(event.componentRef, wlan);
            }
        }
        return wlan;
    }
}
