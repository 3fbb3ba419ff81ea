/*
 * Stand-in for the data binding library's bean helpers.
 */
package com.alibaba.nonda.databind.support;

import org.springframework.beans.BeanUtils;

public class BeanPropertiesBindUtil {
    /**
     * Primitives, their wrappers, strings, numbers, dates, enums and other single values.
     */
    public static boolean isSimpleBindType(Class<?> type) {
        return BeanUtils.isSimpleValueType(type);
    }
}
