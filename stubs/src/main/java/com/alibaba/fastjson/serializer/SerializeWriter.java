/*
 * Stand-in for the JSON library's output buffer, with its features.
 */
package com.alibaba.fastjson.serializer;

import java.io.IOException;
import java.io.Writer;
import java.util.EnumSet;
import java.util.Set;

public class SerializeWriter {
    private final StringBuilder          buf      = new StringBuilder();
    /**
     * Starts with no feature enabled, whereas the library's writer starts with its default
     * features, SortField among them.
     */
    private final Set<SerializerFeature> features = EnumSet.noneOf(SerializerFeature.class);

    public void config(SerializerFeature feature, boolean state) {
        if (state) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }

    public boolean isEnabled(SerializerFeature feature) {
        return features.contains(feature);
    }

    public SerializeWriter append(CharSequence text) {
        buf.append(text);
        return this;
    }

    public SerializeWriter append(char c) {
        buf.append(c);
        return this;
    }

    /**
     * Writes a quoted, escaped string.
     */
    public void writeString(String text) {
        buf.append('"');
        // A null text throws a NullPointerException here, whereas the library's writer writes
        // null.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    buf.append("\\\"");
                    break;
                case '\\':
                    buf.append("\\\\");
                    break;
                case '\n':
                    buf.append("\\n");
                    break;
                case '\r':
                    buf.append("\\r");
                    break;
                case '\b':
                    buf.append("\\b");
                    break;
                case '\f':
                    buf.append("\\f");
                    break;
                case '/':
                    buf.append(isEnabled(SerializerFeature.WriteSlashAsSpecial) ? "\\/" : "/");
                    break;
                case '\t':
                    buf.append(isEnabled(SerializerFeature.WriteTabAsSpecial) ? "\\t" : "\t");
                    break;
                default:
                    if (c < 0x20) {
                        buf.append(String.format("\\u%04x", (int) c));
                    } else {
                        buf.append(c);
                    }
            }
        }
        buf.append('"');
    }

    public void writeTo(Writer out) throws IOException {
        out.write(buf.toString());
    }
}
