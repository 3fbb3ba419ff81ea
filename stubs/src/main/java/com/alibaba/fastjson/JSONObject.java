/*
 * Stand-in for the JSON library's parsed object.
 */
package com.alibaba.fastjson;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * This only casts, so a plain List or JSON text under the key throws ClassCastException;
     * fastjson converts either into a JSONArray.
     */
    public JSONArray getJSONArray(String key) {
        return (JSONArray) get(key);
    }
}
