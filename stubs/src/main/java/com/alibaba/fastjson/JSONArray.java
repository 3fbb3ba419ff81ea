/*
 * Stand-in for the JSON library's parsed array.
 */
package com.alibaba.fastjson;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public JSONObject getJSONObject(int index) {
        return (JSONObject) get(index);
    }
}
