package com.alibaba.citrus.extension.rpc.databind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数映射如果不在request parameter里面，通过转移迁移时可以通过此注解，包含参数名字，对应注入
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER})
public @interface PathParam {
    /**
     * 参数名字
     * 
     * @return
     */
    String name();
    
    /**
     * 默认值
     * 
     * @return
     */
    String defaultValue() default "";
}
