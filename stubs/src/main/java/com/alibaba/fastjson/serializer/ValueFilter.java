/*
 * Stand-in for the JSON library: the value a property is written with.
 */
package com.alibaba.fastjson.serializer;

public interface ValueFilter {
    Object process(Object source, String name, Object value);
}
