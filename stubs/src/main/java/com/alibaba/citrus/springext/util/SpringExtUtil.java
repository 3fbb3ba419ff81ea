/*
 * Stand-in for the host framework's Spring helpers.
 */
package com.alibaba.citrus.springext.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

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

    /**
     * Applies the standard bean attributes the element carries: scope, lazy-init, depends-on.
     */
    public static void parseBeanDefinitionAttributes(Element element, ParserContext parserContext,
                                                     BeanDefinitionBuilder builder) {
        if (StringUtils.hasText(element.getAttribute("scope"))) {
            builder.setScope(element.getAttribute("scope"));
        }
        if (StringUtils.hasText(element.getAttribute("lazy-init"))) {
            builder.setLazyInit(Boolean.parseBoolean(element.getAttribute("lazy-init")));
        }
        for (String dependsOn : StringUtils.tokenizeToStringArray(element.getAttribute("depends-on"), ", ")) {
            builder.addDependsOn(dependsOn);
        }
    }

    /**
     * Each named attribute with text becomes the property of the same name.
     */
    public static void attributesToProperties(Element element, BeanDefinitionBuilder builder, String[] names) {
        for (String name : names) {
            String value = element.getAttribute(name);
            if (StringUtils.hasText(value)) {
                builder.addPropertyValue(name, value.trim());
            }
        }
    }
}
