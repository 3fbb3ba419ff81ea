package com.alibaba.citrus.extension.rpc.response;

import com.alibaba.citrus.extension.rpc.RPCResponseContext;

/**
 * 请求转换输出接口（依赖于请求的content type选择具体的实现）
 */
public interface ResponseWriter {

    /**
     * 通过RPCResponseContext上下文和服务执行的结果返回对应contentType的转换输出。 输出可以是XML/JSON/JAVABEAN/HTML等各种形式
     * 
     * @param responseContext
     * @param result
     * @throws Exception
     */
    public void write(RPCResponseContext responseContext, Object result) throws Exception;

}
