package de.lorvenix.portal.dto.component;

/**
 * The kinds of components the portal configures; the names are those in the JSON.
 */
public enum ComponentType {
    /**
     * Renaming a constant changes the name matched against the JSON values.
     */
    TextImage, List, Gallery, Map, Recommendation, Coupons, Help, Booklet, ResourceUpload,
    PushHistory, BonusCampaign, ImageNavigation, InteractiveList, Chat, ItemTracker,
    TwoShotImageProvider, DSAWS_IDCard, Profile, Wikitude_AR, Custom, Workbook
}
