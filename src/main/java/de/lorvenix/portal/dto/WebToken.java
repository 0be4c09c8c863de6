/*
 * Wraps one token string; with no setter, only deserialization or reflection fills it.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

public class WebToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenValue;
    public String getTokenValue() {
        return tokenValue;
    }

}
