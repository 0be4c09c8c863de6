package de.lorvenix.portal.dto;

import java.util.Date;
import java.util.List;

/**
 * A scanned campaign token with every access so far, oldest first.
 */
public class AppToken {

    private String token;
    /**
     * May be null; getAccessed returns this list itself, not a copy.
     */
    private List<Access> accessed;
    public String getToken() {
        return token;
    }
    public List<Access> getAccessed() {
        return accessed;
    }

    public static class Access {
        public String deviceId;
        /**
         * Null unless a value was set.
         */
        public Date used;
    }

}
