/*
 * Method- or type-level annotation that names the response PropertyFilter classes to apply to a
 * return value; by default it names none.
 */
package com.alibaba.citrus.extension.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定该接口返回值所使用的属性过滤器
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD,ElementType.TYPE})
public @interface PropertyFilter {
    public Class<? extends com.alibaba.citrus.extension.rpc.response.PropertyFilter>[] value() default {};
}
