/*
 * Stand-in for the JSON library: decides whether a property is written.
 */
package com.alibaba.fastjson.serializer;

public interface PropertyFilter {
    boolean apply(Object source, String name, Object value);
}
