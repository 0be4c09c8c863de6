/*
 * Fetches an AppToken from the REST API with a POST whose path is built from the event's component
 * reference and its first two arguments, and returns the response body.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.AppToken;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SuppressWarnings("WeakerAccess")
public class AppTokenLoader extends AbstractComponentLoader<AppToken> {

    public AppTokenLoader() {
        super(AppToken.class);
    }

    @Override
    protected AppToken loadComponent(LoadComponentEvent event) throws Exception {
        // The path joins componentRef and the first two args, e.g. ref "abc" with args "x" and "y"
        // gives "apptoken/abc/x/y". An event with fewer than two args throws here, before any
        // request is sent.
        String url = getRestAPIUrl("apptoken/" + event.componentRef + "/" + event.args.get(0).toString() + "/" + event.args.get(1).toString());
        HttpEntity<AppToken> request = new HttpEntity<>(getHttpSecurityCredentials());
        ResponseEntity<AppToken> response = restTemplate.exchange(url, HttpMethod.POST, request, AppToken.class);
        return response.getBody();
    }

}
