/*
 * Stand-in for the data binding library: the type converter and property editors a bean factory
 * declares.
 */
package com.alibaba.nonda.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.TypeConverter;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;

public class TypeConverterUtil {
    /**
     * Sets a TypeConverter bean of the factory, when it declares one, as the factory's converter.
     */
    public static void findAndAttachTypeConverter(BeanFactory beanFactory) {
        if (beanFactory instanceof ListableBeanFactory && beanFactory instanceof ConfigurableBeanFactory) {
            Map<String, TypeConverter> converters = ((ListableBeanFactory) beanFactory).getBeansOfType(
                    TypeConverter.class, false, false);
            if (!converters.isEmpty()) {
                ((ConfigurableBeanFactory) beanFactory).setTypeConverter(converters.values().iterator().next());
            }
        }
    }

    public static Collection<PropertyEditorRegistrar> getPropertyEditorRegistrars(BeanFactory beanFactory) {
        if (beanFactory instanceof ListableBeanFactory) {
            return new ArrayList<PropertyEditorRegistrar>(((ListableBeanFactory) beanFactory).getBeansOfType(
                    PropertyEditorRegistrar.class, false, false).values());
        }
        return new ArrayList<PropertyEditorRegistrar>();
    }
}
