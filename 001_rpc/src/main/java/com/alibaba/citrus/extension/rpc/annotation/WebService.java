/*
 * Runtime annotation for types that carries one string value, empty by default.
 */
package com.alibaba.citrus.extension.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface WebService {
	String value() default "";
}
