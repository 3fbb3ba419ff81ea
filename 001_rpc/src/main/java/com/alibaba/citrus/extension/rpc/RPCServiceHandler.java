package com.alibaba.citrus.extension.rpc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * <code>请求处理器(方法分发, 组件反射调用，返回值(返回值生成过滤器))</code>
 * </p>
 * 
 * 
 */
public interface RPCServiceHandler {

    /**
     * 处理请求
     * 
     * @param request -- HttpServletRequest
     * @param response -- HttpServletResponse
     * @throws RPCException 
     */
    void handleRequest(HttpServletRequest request, HttpServletResponse response) throws RPCException;

}
