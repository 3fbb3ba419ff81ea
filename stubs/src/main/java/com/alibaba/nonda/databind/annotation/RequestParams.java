/*
 * Stand-in for the data binding library: a bean parameter filled from the request parameters.
 */
package com.alibaba.nonda.databind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface RequestParams {
}
