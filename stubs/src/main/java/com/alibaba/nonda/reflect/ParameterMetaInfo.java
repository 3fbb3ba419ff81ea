/*
 * Stand-in for the data binding library: one method parameter, its type, element type and name.
 */
package com.alibaba.nonda.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.ResolvableType;

public class ParameterMetaInfo {
    private final MethodParameter parameter;

    public ParameterMetaInfo(Method method, int index) {
        this.parameter = new MethodParameter(method, index);
        this.parameter.initParameterNameDiscovery(new DefaultParameterNameDiscoverer());
    }

    public <A extends Annotation> A getAnnotation(Class<A> annotationType) {
        return parameter.getParameterAnnotation(annotationType);
    }

    public Class<?> getParameterType() {
        return parameter.getParameterType();
    }

    public Type getGenericType() {
        return parameter.getGenericParameterType();
    }

    /**
     * The element type of an array or collection parameter, else null.
     */
    public Class<?> getComponentType() {
        ResolvableType type = ResolvableType.forMethodParameter(parameter);
        if (type.isArray()) {
            return type.getComponentType().resolve(Object.class);
        }
        ResolvableType collection = type.asCollection();
        return collection == ResolvableType.NONE ? null : collection.getGeneric(0).resolve(Object.class);
    }

    /**
     * The Java name of the parameter, when the class keeps it.
     */
    public String getName() {
        return parameter.getParameterName();
    }

    public MethodParameter getMethodParameter() {
        return parameter;
    }
}
