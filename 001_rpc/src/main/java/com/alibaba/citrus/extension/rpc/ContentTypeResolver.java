package com.alibaba.citrus.extension.rpc;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.Ordered;

/**
 * 
 * 用于根据请求情况，决定其返回值类型
 * 
 * 
 */
public interface ContentTypeResolver extends Ordered {

    /**
     * 根据是否支持，返回其值
     * 
     * @param request
     * @return
     */
    String resolve(HttpServletRequest request);
}
