package com.weldario.app.unit.util;

/**
 * Checks on user-given strings.
 */
public class ValidatorUtil {

    /**
     * @return true for an http or https address, e.g. a head image on the server
     */
    public static boolean isUrl(String text) {
        return text != null && text.matches("(?i)https?://\\S+");
    }
}
