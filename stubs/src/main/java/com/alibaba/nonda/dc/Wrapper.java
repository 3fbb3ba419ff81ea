/*
 * Stand-in for the data binding library: the readable properties of a class.
 */
package com.alibaba.nonda.dc;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Wrapper {
    private static final Map<Class<?>, Wrapper> WRAPPERS = new ConcurrentHashMap<Class<?>, Wrapper>();

    private final Map<String, Method> getters = new LinkedHashMap<String, Method>();

    private Wrapper(Class<?> type) {
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                if (descriptor.getReadMethod() != null) {
                    getters.put(descriptor.getName(), descriptor.getReadMethod());
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    public static Wrapper getWrapper(Class<?> type) {
        return WRAPPERS.computeIfAbsent(type, Wrapper::new);
    }

    public String[] getPropertyNames() {
        return getters.keySet().toArray(new String[0]);
    }

    public Object getPropertyValue(Object instance, String name) {
        Method getter = getters.get(name);
        if (getter == null) {
            throw new IllegalArgumentException("No property " + name);
        }
        try {
            getter.setAccessible(true);
            return getter.invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Read " + name + " failed", e);
        }
    }
}
