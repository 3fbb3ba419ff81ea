/*
 * Immutable pair of a method parameter's name and its doc comment, stored in MethodInfo under that
 * name.
 */
package com.alibaba.citrus.extension.rpc.integration.doclet.support;

/**
 * 方法参数的文档注释
 */
public class ParameterInfo {
    private final String name;
    private final String comment;

    public ParameterInfo(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
