/*
 * Stand-in for the data binding library: converts values with the Spring type converter.
 */
package com.alibaba.nonda.databind.support;

import java.util.Collection;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;
import org.springframework.beans.TypeConverter;
import org.springframework.core.MethodParameter;

public class DataConverterContext {
    private final TypeConverter                       typeConverter;
    private final Collection<PropertyEditorRegistrar> propertyEditorRegistrars;

    public DataConverterContext(TypeConverter typeConverter, Collection<PropertyEditorRegistrar> propertyEditorRegistrars) {
        this.typeConverter = typeConverter;
        this.propertyEditorRegistrars = propertyEditorRegistrars;
    }

    /**
     * Converts to the type; the method parameter, when given, keeps its generic element types.
     */
    public Object convert(Object value, Class<?> type, MethodParameter parameter) {
        return parameter == null ? typeConverter.convertIfNecessary(value, type)
                : typeConverter.convertIfNecessary(value, type, parameter);
    }

    /**
     * Lets the property editors of the registrars convert for the given registry too.
     */
    public void registerCustomEditors(PropertyEditorRegistry registry) {
        if (propertyEditorRegistrars != null) {
            for (PropertyEditorRegistrar registrar : propertyEditorRegistrars) {
                registrar.registerCustomEditors(registry);
            }
        }
    }
}
