/*
 * Stand-in for the data binding library's streaming JSON writer.
 */
package com.alibaba.nonda.json;

import java.io.IOException;
import java.io.Writer;

public class JSONWriter {
    private final Writer out;
    private boolean      comma;

    public JSONWriter(Writer out) {
        this.out = out;
    }

    public JSONWriter object() throws IOException {
        separate();
        out.write('{');
        comma = false;
        return this;
    }

    public JSONWriter endObject() throws IOException {
        out.write('}');
        comma = true;
        return this;
    }

    public JSONWriter array() throws IOException {
        separate();
        out.write('[');
        comma = false;
        return this;
    }

    public JSONWriter endArray() throws IOException {
        out.write(']');
        comma = true;
        return this;
    }

    public JSONWriter key(String key) throws IOException {
        separate();
        quote(key);
        out.write(':');
        comma = false;
        return this;
    }

    /**
     * A number, a boolean or null, written as it is.
     */
    public JSONWriter valueRaw(Object value) throws IOException {
        separate();
        out.write(String.valueOf(value));
        comma = true;
        return this;
    }

    public JSONWriter valueString(String value) throws IOException {
        if (value == null) {
            return valueRaw(null);
        }
        separate();
        quote(value);
        comma = true;
        return this;
    }

    private void separate() throws IOException {
        if (comma) {
            out.write(',');
        }
    }

    private void quote(String text) throws IOException {
        out.write('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                out.write('\\');
                out.write(c);
            } else if (c < 0x20) {
                out.write(String.format("\\u%04x", (int) c));
            } else {
                out.write(c);
            }
        }
        out.write('"');
    }
}
