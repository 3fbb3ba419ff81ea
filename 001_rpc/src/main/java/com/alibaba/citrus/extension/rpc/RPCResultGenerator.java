package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

/**
 * <p>
 * <code>RPC结果生成</code>
 * </p>
 * 
 * 负责管理RPC返回结果
 * 
 * 
 */
public interface RPCResultGenerator {
    /**
     * 生成结果
     * @param result
     * @param requestContext
     * @param errorContext
     * @return
     */
    public Object generate(Object result, RPCRequestContext requestContext, ErrorContext errorContext);

}
