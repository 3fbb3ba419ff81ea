package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

/**
 * Hook around a service method call; beforeInvoke returning false is the interceptor's way to
 * signal the call should not go on, and errors go into errorContext.
 */
public interface RPCInvokeInterceptor {
    /**
     * 调用方法前执行的切面
     * @param componentInstance 
     * @param args
     * @param requestContext
     * @param errorContext
     * @return
     */
    public boolean beforeInvoke(Object componentInstance, Object[] args, RPCRequestContext requestContext,
                                ErrorContext errorContext);

    /**
     * 调用方法后执行的切面
     * @param componentInstance
     * @param result
     * @param requestContext
     * @param errorContext
     */
    public void afterInvoke(Object componentInstance, Object result, RPCRequestContext requestContext,
                            ErrorContext errorContext);
}
