package com.alibaba.citrus.extension.rpc.databind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注方法需要绑定文件类
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER})
public @interface File {
    /**
     * 参数名字
     * 
     * @return
     */
    String value();
    
}
