package com.alibaba.citrus.extension.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 加在服务接口方法上，用来控制生产环境是简单的过滤检查，还是抛出异常转向检验页面
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE, ElementType.METHOD })
public @interface Security {
    /**
     * 是否需要进行CSRF检测，false ， 表示不需要进行CSRF检测
     * 
     * @return
     */
    boolean checkCSRF() default false;

    /**
     * XSS检测类型
     * 
     * @return
     */
    XssType xssType() default XssType.delete;
}
