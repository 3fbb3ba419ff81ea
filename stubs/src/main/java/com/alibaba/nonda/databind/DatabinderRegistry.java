/*
 * Stand-in for the data binding library: binders by parameter type and by annotation.
 */
package com.alibaba.nonda.databind;

import java.lang.annotation.Annotation;

public interface DatabinderRegistry {
    Databinder findByType(Class<?> type);

    Databinder findByAnnotation(Annotation annotation);
}
