/*
 * Binds a method parameter to the current RPC call's error context, read from the
 * RPCRequestContext in the bind context; without that context it throws IllegalArgumentException.
 */
package com.alibaba.citrus.extension.rpc.databind;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.nonda.databind.DataBindContext;
import com.alibaba.nonda.databind.Databinder;

/**
 * 绑定错误上下文
 * 
 */
public class ErrorContextBinder implements Databinder {
    public Object bind(DataBindContext context) throws IllegalArgumentException {
        RPCRequestContext requestContext = (RPCRequestContext) context.getData(RPCRequestContext.class);
        if (requestContext == null)
            throw new IllegalArgumentException("No RPCRequestContext in context");
        return requestContext.currentErrorContext();
    }
}
