/*
 * Describes one upload form as delivered by the portal. Every field except lastServerUpdate is
 * read-only, so the only thing the app changes is the fetch time. The three image settings are
 * Integer, so an absent value stays null and can be told apart from zero, while geoTracking is a
 * primitive and reads as false when missing.
 */
package de.lorvenix.portal.dto.component;

import java.util.Date;
import java.util.List;

/**
 * A photo upload form: texts, labels and colours (null or blank: the app's defaults), image
 * scaling, the recipients to choose from and whether the position may be sent.
 */
public class ResourceUploadComponent {

    private String id;
    /**
     * The ref that each upload sends back as componentRef, for example bildmelder in the fragment
     * test.
     */
    private String componentRef;
    /**
     * Offered in this order; an upload reports the chosen position as recipientIndex, so picking
     * the second entry gives 1.
     */
    private List<String> recipients;
    private String recipientChooserText;
    private String htmlHelpUrl;
    private String backgroundColor;
    private String backgroundImageUrl;
    private String chooseCameraLabel;
    private String chooseLibraryLabel;
    private String uploadLabel;
    private String titleLabel;
    private String contactLabel;
    private Integer imageScaleHeight;
    private Integer imageScaleWidth;
    private Integer imageCompression;
    private boolean geoTracking;
    /**
     * Message shown after a successful upload; when it is absent, the app shows its own
     * confirmation text.
     */
    private String confirmtext;
    /**
     * When the app last fetched it; set by the app.
     */
    private Date lastServerUpdate;
    public String getId() {
        return id;
    }
    public String getComponentRef() {
        return componentRef;
    }
    public List<String> getRecipients() {
        return recipients;
    }
    public String getRecipientChooserText() {
        return recipientChooserText;
    }
    public String getHtmlHelpUrl() {
        return htmlHelpUrl;
    }
    public String getBackgroundColor() {
        return backgroundColor;
    }
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
    public String getChooseCameraLabel() {
        return chooseCameraLabel;
    }
    public String getChooseLibraryLabel() {
        return chooseLibraryLabel;
    }
    public String getUploadLabel() {
        return uploadLabel;
    }
    public String getTitleLabel() {
        return titleLabel;
    }
    public String getContactLabel() {
        return contactLabel;
    }
    public Integer getImageScaleHeight() {
        return imageScaleHeight;
    }
    public Integer getImageScaleWidth() {
        return imageScaleWidth;
    }
    public Integer getImageCompression() {
        return imageCompression;
    }
    public boolean isGeoTracking() {
        return geoTracking;
    }
    public String getConfirmtext() {
        return confirmtext;
    }
    public Date getLastServerUpdate() {
        return lastServerUpdate;
    }
    public void setLastServerUpdate(Date lastServerUpdate) {
        this.lastServerUpdate = lastServerUpdate;
    }

}
