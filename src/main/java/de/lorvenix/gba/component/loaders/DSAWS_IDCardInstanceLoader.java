/*
 * Fills a card instance from the event's first three args using toString, POSTs it as JSON to
 * dsaws/card-instance/{componentRef}, and returns the server's answer whether or not registration
 * failed. Only an answer without a registration error is written to Paper. It goes under
 * componentRef in the "dsaCard" book and is also appended to the "list" entry of the book named
 * after componentRef.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Registers a card (args: card id, birthday "yyyy-MM-dd", postal code) for the component; a card
 * the server accepts is kept as the component's card and in its list.
 */
public class DSAWS_IDCardInstanceLoader extends AbstractComponentLoader<DSAWS_IDCardInstance> {

    public DSAWS_IDCardInstanceLoader() {
        super(DSAWS_IDCardInstance.class);
    }

    @Override
    protected DSAWS_IDCardInstance loadComponent(LoadComponentEvent event) throws Exception {
        DSAWS_IDCardInstance card = new DSAWS_IDCardInstance();
        // args must hold at least three entries. With fewer, the get call throws, and the base
        // class posts the failure as a LoadComponentExceptionWrapper.
        card.getCardInfo().id = event.args.get(0).toString();
        card.getOwnerInfo().birthday = event.args.get(1).toString();
        card.getOwnerInfo().postal_code = event.args.get(2).toString();
        HttpEntity<DSAWS_IDCardInstance> request = new HttpEntity<>(card, getHttpSecurityCredentials());
        DSAWS_IDCardInstance result = restTemplate.exchange(getRestAPIUrl("dsaws/card-instance/" + event.componentRef), HttpMethod.POST, request, DSAWS_IDCardInstance.class).getBody();
        if (result.getRegistrationError() == null) {
            Paper.book("dsaCard").write(event.componentRef, result);
            // A read-modify-write that starts from an empty list when none is stored yet.
            DSAWS_IDCardList list = Paper.book(event.componentRef).read("list", new DSAWS_IDCardList());
            list.addCard(result);
            Paper.book(event.componentRef).write("list", list);
        }
        return result;
    }
}
