/*
 * Fetches a WLanAccessToken with a GET on the fixed "wlan-token/" path. The event's reference and
 * arguments are ignored and nothing is stored, so each call goes to the network.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.WLanAccessToken;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class WLanAccessTokenLoader extends AbstractComponentLoader<WLanAccessToken> {


    public WLanAccessTokenLoader() {
        super(WLanAccessToken.class);
    }

    @Override
    public WLanAccessToken loadComponent(LoadComponentEvent event) {
        HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<WLanAccessToken> response = restTemplate.exchange(getRestAPIUrl("wlan-token/"), HttpMethod.GET, request, WLanAccessToken.class);
        return response.getBody();
    }
}
