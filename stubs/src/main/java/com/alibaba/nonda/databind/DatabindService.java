/*
 * Stand-in for the data binding library: binds a method's arguments from the data sources.
 */
package com.alibaba.nonda.databind;

import java.lang.reflect.Method;

public interface DatabindService {
    Object[] bindMethod(Method method, Object... dataSources) throws IllegalArgumentException;
}
