/*
 * Stand-in for the data binding library's string helpers.
 */
package com.alibaba.nonda.utils;

public class StringCommonUtil {
    public static String trimToNull(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }
}
