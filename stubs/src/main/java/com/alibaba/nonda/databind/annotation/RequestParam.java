/*
 * Stand-in for the data binding library: a parameter bound from the named request parameter.
 */
package com.alibaba.nonda.databind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface RequestParam {
    String name();

    String defaultValue() default "";
}
