/*
 * Stand-in for the host framework: the values a template sees.
 */
package com.alibaba.citrus.service.template;

import java.util.Set;

public interface TemplateContext {
    Object get(String key);

    void put(String key, Object value);

    boolean containsKey(String key);

    Set<String> keySet();

    void remove(String key);
}
