/*
 * Returns the stored card list of a component. When the event carries a card as its first
 * argument, it removes that card locally and then deletes it on the server.
 */
package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

public class DSACardListLoader extends AbstractComponentLoader<DSAWS_IDCardList> {

    public DSACardListLoader() {
        super(DSAWS_IDCardList.class);
    }

    @Override
    public DSAWS_IDCardList loadComponent(LoadComponentEvent event) {
        DSAWS_IDCardList myCards = Paper.book(event.componentRef).read("list", new DSAWS_IDCardList());
        if (event.args.size() > 0) {
            DSAWS_IDCardInstance card = (DSAWS_IDCardInstance) event.args.get(0);
            // The local list is changed and saved before the server call, so the card stays
            // removed even when the delete request fails.
            myCards.removeCard(card);
            Paper.book(event.componentRef).write("list", myCards);
            String url = super.getRestAPIUrl("dsaws/card-instance/" + event.componentRef + "/" + card.getId());
            try {
                restTemplate.delete(url);
            } catch (Exception e) {
                // fail silently.. only server-sync info is gone
                e.printStackTrace();
            }
        }
        return myCards;
    }

}
