/*
 * Stand-in for the data binding library: the bind context of one parameter.
 */
package com.alibaba.nonda.databind.impl;

import org.springframework.beans.TypeMismatchException;

import com.alibaba.nonda.databind.DataBindContext;
import com.alibaba.nonda.databind.support.DataConverterContext;
import com.alibaba.nonda.databind.support.DataconvertException;
import com.alibaba.nonda.reflect.ParameterMetaInfo;

public class BindContextImpl implements DataBindContext {
    private final ParameterMetaInfo    parameterMetaInfo;
    private final DataConverterContext converterContext;
    private final Object[]             dataSources;

    public BindContextImpl(ParameterMetaInfo parameterMetaInfo, DataConverterContext converterContext,
                           Object[] dataSources) {
        this.parameterMetaInfo = parameterMetaInfo;
        this.converterContext = converterContext;
        this.dataSources = dataSources;
    }

    public ParameterMetaInfo getParameterMetaInfo() {
        return parameterMetaInfo;
    }

    public Object getData(Class<?> type) {
        for (Object data : dataSources) {
            if (type.isInstance(data)) {
                return data;
            }
        }
        return null;
    }

    public Object convertDataIfNecessary(Object value, Class<?> type) {
        return convertDataIfNecessary(value, type, parameterMetaInfo.getName());
    }

    public Object convertDataIfNecessary(Object value, Class<?> type, String field) {
        try {
            // Converting to the parameter's own type keeps its generic element types.
            return converterContext.convert(value, type,
                    type == parameterMetaInfo.getParameterType() ? parameterMetaInfo.getMethodParameter() : null);
        } catch (TypeMismatchException e) {
            throw new DataconvertException(field, String.format("'%s' can not be converted to %s for '%s'", value,
                    type.getSimpleName(), field), e);
        }
    }

    public DataConverterContext getDataConverterContext() {
        return converterContext;
    }
}
