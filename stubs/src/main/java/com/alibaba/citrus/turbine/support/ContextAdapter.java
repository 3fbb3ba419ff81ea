/*
 * Stand-in for the host framework: a page Context seen as a template context.
 */
package com.alibaba.citrus.turbine.support;

import java.util.Set;

import com.alibaba.citrus.service.template.TemplateContext;
import com.alibaba.citrus.turbine.Context;

public class ContextAdapter implements TemplateContext {
    private final Context context;

    public ContextAdapter(Context context) {
        this.context = context;
    }

    public Object get(String key) {
        return context.get(key);
    }

    public void put(String key, Object value) {
        context.put(key, value);
    }

    public boolean containsKey(String key) {
        return context.containsKey(key);
    }

    public Set<String> keySet() {
        return context.keySet();
    }

    public void remove(String key) {
        context.remove(key);
    }
}
