/*
 * Stand-in for the host framework's assertions.
 */
package com.alibaba.citrus.util;

public class Assert {
    public static <T> T assertNotNull(T object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
        return object;
    }
}
