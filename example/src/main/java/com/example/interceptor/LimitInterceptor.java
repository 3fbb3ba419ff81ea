/*
 * Records its own before and after steps in the shared trace list. It refuses a call whose first
 * argument is over 1000 by adding an "over_limit" error on "amount" and returning false.
 */
package com.example.interceptor;

import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;

/**
 * Stops a transfer over 1000.
 */
public class LimitInterceptor implements RPCInvokeInterceptor {
    public boolean beforeInvoke(Object componentInstance, Object[] args, RPCRequestContext requestContext,
                                ErrorContext errorContext) {
        AuditInterceptor.trace(requestContext).add("LimitInterceptor.before");
        // The first argument is cast to Integer and taken as the amount. 1000 passes, while 1001
        // adds the error and returns false; a null first argument passes.
        if (args[0] != null && (Integer) args[0] > 1000) {
            errorContext.addError(ErrorItem.create("amount", "over_limit", "amount over 1000"));
            return false;
        }
        return true;
    }

    public void afterInvoke(Object componentInstance, Object result, RPCRequestContext requestContext,
                            ErrorContext errorContext) {
        AuditInterceptor.trace(requestContext).add("LimitInterceptor.after");
    }
}
