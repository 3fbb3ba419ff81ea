/*
 * Stand-in for the data binding library: binds one method parameter.
 */
package com.alibaba.nonda.databind;

public interface Databinder {
    Object bind(DataBindContext context) throws IllegalArgumentException;
}
