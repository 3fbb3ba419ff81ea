/*
 * Static helpers used while reloading bean definitions. They decide by name patterns whether a
 * bean should be reconfigured, compare two bean definitions by content, strip AOP proxies down to
 * their target object, name a module's bean and find the classpath directory a class file came
 * from. The methods share no state and can be called in any order.
 */
package com.alibaba.citrus.service.reload.support;

import com.alibaba.citrus.service.moduleloader.impl.ModuleKey;
import com.alibaba.citrus.service.moduleloader.impl.factory.ClassModuleFactory;

import java.io.File;
import java.net.URL;

import org.springframework.aop.framework.Advised;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.util.ObjectUtils;
import org.springframework.util.PatternMatchUtils;
import org.springframework.util.StringUtils;

/**
 * 重新载入用到的工具方法
 */
public class ReloadUtils {

    /**
     * 没有名字空间或者是Spring beans的名字空间
     */
    public static boolean isDefaultNamespace(String namespaceUri) {
        // A null or empty URI counts as default, so elements with no namespace are handled like
        // Spring beans elements.
        return !StringUtils.hasLength(namespaceUri) || BeanDefinitionParserDelegate.BEANS_NAMESPACE_URI.equals(namespaceUri);
    }

    /**
     * 是否重新配置该Bean：有include时须匹配其一，且不匹配任何exclude；支持 * 通配
     */
    public static boolean shouldConfigure(String beanName, String[] include, String[] exclude) {
        // An include array that is null or empty admits every name. Exclude is checked after
        // include, so a matching exclude wins: "userService" with include user* and exclude
        // userService gives false.
        if (include != null && include.length > 0 && !matches(beanName, include)) {
            return false;
        }
        return exclude == null || !matches(beanName, exclude);
    }

    private static boolean matches(String beanName, String[] patterns) {
        for (String pattern : patterns) {
            // Each pattern is trimmed before matching, so " order* " acts like "order*".
            // simpleMatch handles the * wildcard.
            if (PatternMatchUtils.simpleMatch(pattern.trim(), beanName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较类名、作用域、属性值和构造参数，不计解析时的来源
     */
    public static boolean equals(BeanDefinition definition, BeanDefinition other) {
        if (!ObjectUtils.nullSafeEquals(definition.getBeanClassName(), other.getBeanClassName())
                || !ObjectUtils.nullSafeEquals(definition.getScope(), other.getScope())
                || !definition.getConstructorArgumentValues().equals(other.getConstructorArgumentValues())) {
            return false;
        }
        // Property values are compared pairwise by position, so the same properties in a different
        // order make the definitions unequal.
        PropertyValue[] values = definition.getPropertyValues().getPropertyValues();
        PropertyValue[] otherValues = other.getPropertyValues().getPropertyValues();
        if (values.length != otherValues.length) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            if (!values[i].getName().equals(otherValues[i].getName())
                    || !ObjectUtils.nullSafeEquals(values[i].getValue(), otherValues[i].getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 代理对象的目标对象
     */
    public static Object unwrapAdvisedBean(Object bean) {
        try {
            // This loops because a proxy's target may itself be a proxy. A non-proxy object, null
            // included, is returned unchanged.
            while (bean instanceof Advised) {
                bean = ((Advised) bean).getTargetSource().getTarget();
            }
            return bean;
        } catch (Exception e) {
            // By this point bean holds the last object reached before the failing getTarget call,
            // so the message names the proxy that could not be unwrapped.
            throw new IllegalStateException("Unwrap " + bean + " failed", e);
        }
    }

    /**
     * 模块在模块工厂中的Bean名字
     */
    public static String generateBeanName(ModuleKey key) {
        return ClassModuleFactory.getBeanName(key);
    }

    /**
     * 类所在的classpath目录；类不是从目录载入时为null
     */
    public static String getDirInClasspath(Class<?> clazz) {
        // The class file is resolved relative to the class's own package. A class loaded from a
        // jar gives a non-file URL, and the method returns null.
        URL url = clazz.getResource(clazz.getSimpleName() + ".class");
        if (url == null || !"file".equals(url.getProtocol())) {
            return null;
        }
        String classFile = new File(url.getPath()).getAbsolutePath();
        // For class a.b.C at /x/classes/a/b/C.class on Unix, relative is /a/b/C.class and the
        // result is /x/classes. A path that does not end this way gives null.
        String relative = File.separator + clazz.getName().replace(".", File.separator) + ".class";
        return classFile.endsWith(relative) ? classFile.substring(0, classFile.length() - relative.length()) : null;
    }
}
