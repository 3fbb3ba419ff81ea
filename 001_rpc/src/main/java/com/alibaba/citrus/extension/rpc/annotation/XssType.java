package com.alibaba.citrus.extension.rpc.annotation;

/**
 * 
 * Xss检测类型
 * 
 */
public enum XssType {
    /**
     * 删除XSS字符
     */
    delete,
    /**
     * 对XSS参数进行转义
     */
    escape,
    /**
     * 不进行XSS检验
     */
    none
}
