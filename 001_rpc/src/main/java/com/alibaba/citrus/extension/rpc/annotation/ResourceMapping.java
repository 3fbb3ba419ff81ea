/*
 * Runtime method annotation that maps a method to a URL path with an optional charset and content
 * type; by default it accepts GET, POST, PUT and DELETE and produces any media type.
 */
package com.alibaba.citrus.extension.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ResourceMapping {
    String value() default "";
    String charset() default "";
    String responseContentType() default "";
    HttpMethod[] method() default {HttpMethod.GET,HttpMethod.POST,HttpMethod.PUT,HttpMethod.DELETE};
    String[] produces() default {"*/*"};
}
