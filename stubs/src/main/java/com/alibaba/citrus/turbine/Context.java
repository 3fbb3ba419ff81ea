/*
 * Stand-in for the host framework: the values a page's templates see.
 */
package com.alibaba.citrus.turbine;

import java.util.Set;

public interface Context {
    Object get(String key);

    void put(String key, Object value);

    boolean containsKey(String key);

    Set<String> keySet();

    void remove(String key);
}
