/*
 * Holder of a field's name, doc comment and type, filled through create and without setters;
 * entries made by RPCAPIDocletUtil carry a null type.
 */
package com.alibaba.citrus.extension.rpc.integration.doclet.support;

/**
 * 字段的文档注释，以及API结构中该字段的类型
 */
public class FieldInfo {
    private String name;
    private String comment;
    private Object type;

    public static FieldInfo create(String name, String comment, Object type) {
        FieldInfo info = new FieldInfo();
        info.name = name;
        info.comment = comment;
        info.type = type;
        return info;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public Object getType() {
        return type;
    }
}
