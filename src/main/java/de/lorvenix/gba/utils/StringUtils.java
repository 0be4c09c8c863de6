package de.lorvenix.gba.utils;

/**
 * Null-safe string checks in the manner of commons-lang.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        // Null and "" are empty; " " is not.
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    // Blank: null, empty or whitespace only.
    public static boolean isBlank(CharSequence cs) {
        // Null is blank, and so is "" because the loop never runs; " \t" is blank, " a" is not.
        if (cs != null) {
            for (int i = 0; i < cs.length(); i++) {
                // Character.isWhitespace does not count the non-breaking space as whitespace.
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
}
