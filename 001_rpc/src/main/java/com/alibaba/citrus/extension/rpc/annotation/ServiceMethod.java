/*
 * Runtime method annotation that gives a service method a value, name, charset and response
 * content type, each empty by default.
 */
package com.alibaba.citrus.extension.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceMethod {
	String value() default "";
	String name() default "";
	String charset() default "";
	String responseContentType() default "";
}
