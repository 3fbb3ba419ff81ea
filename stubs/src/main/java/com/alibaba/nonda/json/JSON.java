/*
 * Stand-in for the data binding library's JSON output: walks a value and writes it through a
 * JSONWriter, each string through valueString.
 */
package com.alibaba.nonda.json;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.alibaba.nonda.dc.Wrapper;

public class JSON {
    public static void json(Object value, JSONWriter writer) throws IOException {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            writer.valueRaw(value);
        } else if (value instanceof CharSequence || value instanceof Character) {
            writer.valueString(value.toString());
        } else if (value instanceof Enum) {
            writer.valueString(((Enum<?>) value).name());
        } else if (value instanceof Date) {
            writer.valueRaw(((Date) value).getTime());
        } else if (value instanceof Map) {
            writer.object();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writer.key(String.valueOf(entry.getKey()));
                json(entry.getValue(), writer);
            }
            writer.endObject();
        } else if (value instanceof Collection) {
            writer.array();
            for (Object item : (Collection<?>) value) {
                json(item, writer);
            }
            writer.endArray();
        } else if (value.getClass().isArray()) {
            writer.array();
            for (int i = 0; i < Array.getLength(value); i++) {
                json(Array.get(value, i), writer);
            }
            writer.endArray();
        } else {
            Wrapper wrapper = Wrapper.getWrapper(value.getClass());
            writer.object();
            for (String name : wrapper.getPropertyNames()) {
                writer.key(name);
                json(wrapper.getPropertyValue(value, name), writer);
            }
            writer.endObject();
        }
    }
}
