/*
 * Stand-in for the JSON library: the name a property is written under.
 */
package com.alibaba.fastjson.serializer;

public interface NameFilter {
    String process(Object source, String name, Object value);
}
