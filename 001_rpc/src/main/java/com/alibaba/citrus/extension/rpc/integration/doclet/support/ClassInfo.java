/*
 * Lookup of doc comments for one class by method name and by field name, where adding an entry
 * under an existing name replaces the old one, unknown names return null and overloaded methods
 * share a single entry.
 */
package com.alibaba.citrus.extension.rpc.integration.doclet.support;

import java.util.HashMap;
import java.util.Map;

/**
 * 类的文档注释：方法和字段的注释
 */
public class ClassInfo {
    private final Map<String, MethodInfo> methods = new HashMap<String, MethodInfo>();
    private final Map<String, FieldInfo>  fields  = new HashMap<String, FieldInfo>();

    public MethodInfo getMethodInfo(String methodName) {
        return methods.get(methodName);
    }

    public void addMethodInfo(MethodInfo methodInfo) {
        methods.put(methodInfo.getName(), methodInfo);
    }

    public FieldInfo getFieldInfo(String fieldName) {
        return fields.get(fieldName);
    }

    public void addFieldInfo(FieldInfo fieldInfo) {
        fields.put(fieldInfo.getName(), fieldInfo);
    }
}
