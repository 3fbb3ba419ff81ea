/*
 * Stand-in for the host framework: a Context over a map.
 */
package com.alibaba.citrus.turbine.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.citrus.turbine.Context;

public class MappedContext implements Context {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public void remove(String key) {
        values.remove(key);
    }
}
