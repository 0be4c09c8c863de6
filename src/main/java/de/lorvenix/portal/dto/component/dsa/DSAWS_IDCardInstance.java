package de.lorvenix.portal.dto.component.dsa;

/**
 * A sports ID card registered on this device. The portal sets id on success and
 * registrationError (a German message) on refusal.
 */
public class DSAWS_IDCardInstance {

    /**
     * No setter; stays null until the portal's answer fills it.
     */
    private String id;
    /**
     * Both start as empty objects, so their public fields can be filled before any setter is
     * called.
     */
    private CardInfo cardInfo = new CardInfo();
    private OwnerInfo ownerInfo = new OwnerInfo();
    private String registrationError;
    public String getId() {
        return id;
    }
    public CardInfo getCardInfo() {
        return cardInfo;
    }
    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }
    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }
    public void setOwnerInfo(OwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
    public String getRegistrationError() {
        return registrationError;
    }

    public static class CardInfo {
        public String id;
    }

    /**
     * birthday as "yyyy-MM-dd".
     */
    public static class OwnerInfo {
        public String birthday;
        public String postal_code;
    }

}
