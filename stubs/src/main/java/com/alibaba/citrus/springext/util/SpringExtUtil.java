/*
 * Stand-in for the host framework's Spring helpers.
 */
package com.alibaba.citrus.springext.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class SpringExtUtil {
    /**
     * A proxy of the interface that calls, at each call, the object the factory gives then.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(Class<T> intf, ClassLoader classLoader, final ProxyTargetFactory factory) {
        return (T) Proxy.newProxyInstance(classLoader == null ? intf.getClassLoader() : classLoader,
                new Class<?>[] { intf, ProxyTargetFactory.class }, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == ProxyTargetFactory.class) {
                        return factory.getObject();
                    }
                    Object target = factory.getObject();
                    if (target == null) {
                        throw new IllegalStateException("No object of " + intf.getName() + " at this time");
                    }
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                });
    }
}
