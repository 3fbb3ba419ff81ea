/*
 * Stand-in for the data binding library: binders contributed through java.util.ServiceLoader.
 */
package com.alibaba.nonda.databind;

import java.util.Map;

public interface DataBinderFactory {
    Map<Class<?>, Databinder> getBinder4Type();

    Map<Class<?>, Databinder> getBinder4Annotation();
}
