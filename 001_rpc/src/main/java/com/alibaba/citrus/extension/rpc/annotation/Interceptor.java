package com.alibaba.citrus.extension.rpc.annotation;

import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来为方法和类级别定制RPCInterceptor
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE,ElementType.METHOD})
public @interface Interceptor {
    /**
     * 拦截的实现类类名
     * 
     * @return
     */
    public Class<? extends RPCInvokeInterceptor>[] value() default {};
}
