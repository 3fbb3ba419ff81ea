/*
 * Stand-in for the JSON library's serializer: writes beans (through their getters), maps,
 * collections, arrays, strings, numbers, booleans, dates and enums, passing each property of a
 * bean or entry of a map through the property, name and value filters in that order.
 */
package com.alibaba.fastjson.serializer;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JSONSerializer {
    private final SerializeWriter     out;
    private final List<PropertyFilter> propertyFilters = new ArrayList<PropertyFilter>();
    private final List<NameFilter>     nameFilters     = new ArrayList<NameFilter>();
    private final List<ValueFilter>    valueFilters    = new ArrayList<ValueFilter>();
    private final Map<Object, Object>  path            = new IdentityHashMap<Object, Object>();

    public JSONSerializer(SerializeWriter out) {
        this.out = out;
    }

    public List<PropertyFilter> getPropertyFilters() {
        return propertyFilters;
    }

    public List<NameFilter> getNameFilters() {
        return nameFilters;
    }

    public List<ValueFilter> getValueFilters() {
        return valueFilters;
    }

    public void write(Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof CharSequence || value instanceof Character) {
            out.writeString(value.toString());
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value.toString());
        } else if (value instanceof Date) {
            out.append(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof Calendar) {
            out.append(String.valueOf(((Calendar) value).getTimeInMillis()));
        } else if (value instanceof Enum) {
            out.writeString(((Enum<?>) value).name());
        } else if (value instanceof Class) {
            out.writeString(((Class<?>) value).getName());
        } else if (!out.isEnabled(SerializerFeature.DisableCircularReferenceDetect) && path.containsKey(value)) {
            out.append("{\"$ref\":\"..\"}");
        } else {
            path.put(value, value);
            try {
                if (value instanceof Map) {
                    writeMap((Map<?, ?>) value);
                } else if (value instanceof Collection) {
                    writeArray(((Collection<?>) value).toArray());
                } else if (value.getClass().isArray()) {
                    // A byte[] is written here as an array of numbers, whereas fastjson writes it
                    // as a Base64 string.
                    Object[] items = new Object[Array.getLength(value)];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = Array.get(value, i);
                    }
                    writeArray(items);
                } else {
                    writeBean(value);
                }
            } finally {
                path.remove(value);
            }
        }
    }

    private void writeArray(Object[] items) {
        out.append('[');
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            write(items[i]);
        }
        out.append(']');
    }

    private void writeMap(Map<?, ?> map) {
        Map<?, ?> entries = map;
        if (out.isEnabled(SerializerFeature.SortField)) {
            Map<String, Object> sorted = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                sorted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            entries = sorted;
        }
        writeProperties(map, entries);
    }

    private void writeBean(Object bean) {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        try {
            // Only getter properties are written here. Fastjson also writes public fields and
            // honours @JSONField names, order and exclusions.
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                Method getter = descriptor.getReadMethod();
                if (getter != null) {
                    getter.setAccessible(true);
                    properties.put(descriptor.getName(), getter.invoke(bean));
                }
            }
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalStateException("write " + bean.getClass().getName() + " failed", e);
        }
        writeProperties(bean, properties);
    }

    private void writeProperties(Object source, Map<?, ?> properties) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<?, ?> entry : properties.entrySet()) {
            String name = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (!apply(source, name, value)) {
                continue;
            }
            String writtenName = name;
            for (NameFilter filter : nameFilters) {
                writtenName = filter.process(source, writtenName, value);
            }
            for (ValueFilter filter : valueFilters) {
                value = filter.process(source, name, value);
            }
            if (value == null) {
                continue;
            }
            if (!first) {
                out.append(',');
            }
            first = false;
            out.writeString(writtenName);
            out.append(':');
            write(value);
        }
        out.append('}');
    }

    private boolean apply(Object source, String name, Object value) {
        for (PropertyFilter filter : propertyFilters) {
            if (!filter.apply(source, name, value)) {
                return false;
            }
        }
        return true;
    }
}
