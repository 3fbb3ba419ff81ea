/*
 * Stand-in for the data binding library: a method's parameters.
 */
package com.alibaba.nonda.reflect;

import java.lang.reflect.Method;

public class MethodMetaInfo {
    private final Method method;

    public MethodMetaInfo(Method method) {
        this.method = method;
    }

    public ParameterMetaInfo getParameterMetaInfo(int index) {
        return new ParameterMetaInfo(method, index);
    }
}
