/*
 * Stand-in for the data binding library's binder registry: binders for @RequestParam,
 * @RequestParams, HttpServletRequest and HttpServletResponse, and those of every
 * DataBinderFactory found through java.util.ServiceLoader.
 */
package com.alibaba.nonda.databind.impl;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.TypeMismatchException;

import com.alibaba.nonda.databind.DataBindContext;
import com.alibaba.nonda.databind.DataBinderFactory;
import com.alibaba.nonda.databind.Databinder;
import com.alibaba.nonda.databind.DatabinderRegistry;
import com.alibaba.nonda.databind.annotation.RequestParam;
import com.alibaba.nonda.databind.annotation.RequestParams;
import com.alibaba.nonda.databind.support.DataconvertException;
import com.alibaba.nonda.reflect.ParameterMetaInfo;
import com.alibaba.nonda.utils.StringCommonUtil;

public class DatabinderRegistryImpl implements DatabinderRegistry {
    private final Map<Class<?>, Databinder> typeBinders       = new HashMap<Class<?>, Databinder>();
    private final Map<Class<?>, Databinder> annotationBinders = new HashMap<Class<?>, Databinder>();

    public DatabinderRegistryImpl() {
        typeBinders.put(HttpServletRequest.class, context -> context.getData(HttpServletRequest.class));
        typeBinders.put(HttpServletResponse.class, context -> context.getData(HttpServletResponse.class));
        annotationBinders.put(RequestParam.class, DatabinderRegistryImpl::bindRequestParam);
        annotationBinders.put(RequestParams.class, DatabinderRegistryImpl::bindRequestParams);
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        for (DataBinderFactory factory : ServiceLoader.load(DataBinderFactory.class,
                classLoader == null ? getClass().getClassLoader() : classLoader)) {
            typeBinders.putAll(factory.getBinder4Type());
            annotationBinders.putAll(factory.getBinder4Annotation());
        }
    }

    public Databinder findByType(Class<?> type) {
        return typeBinders.get(type);
    }

    public Databinder findByAnnotation(Annotation annotation) {
        return annotationBinders.get(annotation.annotationType());
    }

    /**
     * The named parameter (all its values for an array or collection), else the default value.
     */
    private static Object bindRequestParam(DataBindContext context) {
        ParameterMetaInfo parameter = context.getParameterMetaInfo();
        RequestParam annotation = parameter.getAnnotation(RequestParam.class);
        HttpServletRequest request = (HttpServletRequest) context.getData(HttpServletRequest.class);
        Class<?> type = parameter.getParameterType();
        Object value;
        if (type.isArray() || Collection.class.isAssignableFrom(type)) {
            value = request.getParameterValues(annotation.name());
        } else {
            value = StringCommonUtil.trimToNull(request.getParameter(annotation.name()));
        }
        if (value == null && annotation.defaultValue().length() > 0) {
            value = annotation.defaultValue();
        }
        return context.convertDataIfNecessary(value, type, annotation.name());
    }

    /**
     * A new bean of the parameter's type, its writable properties set from the parameters of the
     * same names.
     */
    private static Object bindRequestParams(DataBindContext context) {
        Class<?> type = context.getParameterMetaInfo().getParameterType();
        HttpServletRequest request = (HttpServletRequest) context.getData(HttpServletRequest.class);
        BeanWrapperImpl bean = new BeanWrapperImpl(BeanUtils.instantiateClass(type));
        if (context instanceof BindContextImpl) {
            ((BindContextImpl) context).getDataConverterContext().registerCustomEditors(bean);
        }
        for (PropertyDescriptor property : bean.getPropertyDescriptors()) {
            String[] values = request.getParameterValues(property.getName());
            if (property.getWriteMethod() == null || values == null) {
                continue;
            }
            try {
                bean.setPropertyValue(property.getName(), values.length == 1 ? values[0] : values);
            } catch (TypeMismatchException e) {
                throw new DataconvertException(property.getName(), String.format(
                        "'%s' can not be converted to %s for '%s'", values[0],
                        property.getPropertyType().getSimpleName(), property.getName()), e);
            }
        }
        return bean.getWrappedInstance();
    }
}
