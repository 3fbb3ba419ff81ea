/*
 * Stand-in for the data binding library: what a binder sees of the parameter and the call.
 */
package com.alibaba.nonda.databind;

import com.alibaba.nonda.reflect.ParameterMetaInfo;

public interface DataBindContext {
    ParameterMetaInfo getParameterMetaInfo();

    /**
     * The first data source of the type, or null.
     */
    Object getData(Class<?> type);

    /**
     * Converts the value to the type; a failure is a DataconvertException naming the parameter.
     */
    Object convertDataIfNecessary(Object value, Class<?> type);

    /**
     * Converts the value to the type; a failure is a DataconvertException naming the field.
     */
    Object convertDataIfNecessary(Object value, Class<?> type, String field);
}
