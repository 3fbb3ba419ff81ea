/*
 * Stand-in for the host framework's string utilities: the members this project calls.
 */
package com.alibaba.citrus.util;

public class StringUtil {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String trimToNull(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.contains(searchStr);
    }

    /**
     * Out-of-range indexes throw here. Citrus, like Commons Lang, counts a negative index from the
     * end and clamps the rest.
     */
    public static String substring(String str, int start, int end) {
        return str == null ? null : str.substring(start, end);
    }

    public static int lastIndexOf(String str, String searchStr) {
        return str == null || searchStr == null ? -1 : str.lastIndexOf(searchStr);
    }

    public static String substringBefore(String str, String separator) {
        if (str == null || separator == null) {
            return str;
        }
        int i = str.indexOf(separator);
        return i < 0 ? str : str.substring(0, i);
    }

    /**
     * A null separator gives str here; Commons Lang gives an empty string.
     */
    public static String substringAfter(String str, String separator) {
        if (str == null || separator == null) {
            return str;
        }
        int i = str.indexOf(separator);
        return i < 0 ? "" : str.substring(i + separator.length());
    }

    public static String substringBeforeLast(String str, String separator) {
        if (str == null || separator == null) {
            return str;
        }
        int i = str.lastIndexOf(separator);
        return i < 0 ? str : str.substring(0, i);
    }

    public static String substringAfterLast(String str, String separator) {
        if (str == null || separator == null) {
            return str;
        }
        int i = str.lastIndexOf(separator);
        return i < 0 ? "" : str.substring(i + separator.length());
    }

    /**
     * The text between the first open and the next close, or null.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = str.indexOf(close, start + open.length());
        return end < 0 ? null : str.substring(start + open.length(), end);
    }

    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(array[i] == null ? "" : array[i]);
        }
        return buf.toString();
    }

    /**
     * Camel-cases each word run and keeps every other character where it stands: "get_info" and
     * "Get-Info" give "getInfo", "/api/user/get_info/{id}.json" gives "/api/user/getInfo/{id}.json".
     */
    public static String toCamelCase(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(str.length());
        boolean wordStart = true;
        boolean upperNext = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '_' || c == '-' || c == ' ') {
                upperNext = !wordStart;
                continue;
            }
            if (!Character.isLetterOrDigit(c)) {
                buf.append(c);
                wordStart = true;
                upperNext = false;
                continue;
            }
            if (wordStart) {
                buf.append(Character.toLowerCase(c));
            } else if (upperNext) {
                buf.append(Character.toUpperCase(c));
            } else {
                buf.append(c);
            }
            wordStart = false;
            upperNext = false;
        }
        return buf.toString();
    }
}
