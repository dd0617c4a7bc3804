/*
 * Null or zero-length text is empty; whitespace still counts as content.
 */
package com.melrelix.livesdk.utils;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
