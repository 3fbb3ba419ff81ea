/*
 * Stand-in for the host framework's object utilities.
 */
package com.alibaba.citrus.util;

public class ObjectUtil {
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object == null ? defaultValue : object;
    }
}
