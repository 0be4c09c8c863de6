package de.lorvenix.portal.dto.component.dsa;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards registered on this device for one component; cards are told apart by id.
 */
public class DSAWS_IDCardList {

    private List<DSAWS_IDCardInstance> cards = new ArrayList<>();
    public List<DSAWS_IDCardInstance> getCards() {
        return cards;
    }

    /**
     * Adds the card, replacing one with the same id.
     */
    public void addCard(DSAWS_IDCardInstance card) {
        // Removing first keeps at most one card per id, even when the same card is added twice.
        removeCard(card);
        cards.add(card);
    }

    public void removeCard(DSAWS_IDCardInstance card) {
        // Walks backwards so a removal does not shift entries still to check.
        for (int i = cards.size() - 1; i >= 0; i--) {
            String id = cards.get(i).getId();
            // Null ids match each other.
            if (id == null ? card.getId() == null : id.equals(card.getId())) {
                cards.remove(i);
            }
        }
    }

}
