/*
 * Doc comment of one method plus its parameters' comments keyed by parameter name, where a
 * repeated name replaces the earlier entry; the name is fixed at construction while the comment
 * can be set later, so an entry can exist before its method comment is read.
 */
package com.alibaba.citrus.extension.rpc.integration.doclet.support;

import java.util.HashMap;
import java.util.Map;

/**
 * 方法的文档注释及其参数的注释
 */
public class MethodInfo {
    private final String                     name;
    private String                           comment;
    private final Map<String, ParameterInfo> parameters = new HashMap<String, ParameterInfo>();

    public MethodInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ParameterInfo getParameterInfo(String parameterName) {
        return parameters.get(parameterName);
    }

    public void addParameterInfo(ParameterInfo parameterInfo) {
        parameters.put(parameterInfo.getName(), parameterInfo);
    }
}
