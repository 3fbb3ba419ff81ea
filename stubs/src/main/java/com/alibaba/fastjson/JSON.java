/*
 * Stand-in for the JSON library's parser: parses through Jackson into JSONObject and JSONArray,
 * or into the types asked for.
 */
package com.alibaba.fastjson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class JSON {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
            .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

    public static JSONObject parseObject(String text) {
        Object value = toJSON(read(text));
        if (value != null && !(value instanceof JSONObject)) {
            throw new JSONException("not a JSON object: " + text);
        }
        return (JSONObject) value;
    }

    /**
     * Parses into the given type, generic arguments kept.
     */
    public static Object parseObject(String text, Type type) {
        return MAPPER.convertValue(read(text), MAPPER.constructType(type));
    }

    /**
     * Parses an array whose items are, by position, of the given types.
     */
    public static List<Object> parseArray(String text, Type[] types) {
        JsonNode node = read(text);
        if (node == null) {
            return null;
        }
        if (!node.isArray()) {
            throw new JSONException("not a JSON array: " + text);
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < types.length; i++) {
            list.add(i < node.size() ? MAPPER.convertValue(node.get(i), MAPPER.constructType(types[i])) : null);
        }
        return list;
    }

    private static JsonNode read(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    private static Object toJSON(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        } else if (node.isObject()) {
            JSONObject object = new JSONObject();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                object.put(field.getKey(), toJSON(field.getValue()));
            }
            return object;
        } else if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode item : node) {
                array.add(toJSON(item));
            }
            return array;
        } else if (node.isNumber()) {
            // Decimal numbers come out as Double here, as Jackson reads them, whereas fastjson
            // parses them into BigDecimal by default.
            return node.numberValue();
        } else if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.asText();
    }
}
