/*
 * Answers BonusCampaign events with a GET to bonusCampaign/{componentRef} that carries only the
 * shared headers.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.BonusCampaign;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class BonusCampaignLoader extends AbstractComponentLoader<BonusCampaign> {

    public BonusCampaignLoader() {
        super(BonusCampaign.class);
    }

    @Override
    protected BonusCampaign loadComponent(LoadComponentEvent event) throws Exception {
        // The entity has headers but no body. The JSON reply is converted by the RestTemplate's
        // Gson converter.
        HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
        return restTemplate.exchange(getRestAPIUrl("bonusCampaign/" + event.componentRef), HttpMethod.GET, request, BonusCampaign.class).getBody();
    }
}
