package de.tellavio.api;

/**
 * A member profile component: the web page that shows the profile.
 */
public class ProfileComponent {

    /**
     * Address of the page that shows the profile; no setter.
     */
    private String dynamicPageUrl;
    public String getDynamicPageUrl() {
        return dynamicPageUrl;
    }

}
