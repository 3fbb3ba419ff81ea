package com.alibaba.citrus.extension.rpc.databind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注方法参数名标注为序列化参数名
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER})
public @interface JsonParam {
    /**
     * 参数名字
     * 
     * @return
     */
    String value();
    
}
