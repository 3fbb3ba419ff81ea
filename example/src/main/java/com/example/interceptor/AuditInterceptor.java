/*
 * Appends "<simple class name>.before" and ".after" entries to a list kept in the request
 * attribute "trace", creating the list on first use. After each call it writes the list so far
 * into the X-Trace response header, joined by commas.
 */
package com.example.interceptor;

import java.util.List;

import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

/**
 * Records its calls in the request attribute "trace", where later interceptors and the test read
 * the order.
 */
public class AuditInterceptor implements RPCInvokeInterceptor {
    public boolean beforeInvoke(Object componentInstance, Object[] args, RPCRequestContext requestContext,
                                ErrorContext errorContext) {
        // Uses getClass() rather than a literal, so a subclass records its own name.
        trace(requestContext).add(getClass().getSimpleName() + ".before");
        // Always returns true, so this interceptor never refuses a call.
        return true;
    }

    public void afterInvoke(Object componentInstance, Object result, RPCRequestContext requestContext,
                            ErrorContext errorContext) {
        trace(requestContext).add(getClass().getSimpleName() + ".after");
        // setHeader replaces any earlier value, so each after step writes the whole longer list
        // again.
        requestContext.getResponse().setHeader("X-Trace", String.join(",", trace(requestContext)));
    }

    @SuppressWarnings("unchecked")
    protected static List<String> trace(RPCRequestContext requestContext) {
        // The list lives on the request, so every interceptor calling this static method during
        // one request appends to the same list.
        List<String> trace = (List<String>) requestContext.getRequest().getAttribute("trace");
        if (trace == null) {
            trace = new java.util.ArrayList<String>();
            requestContext.getRequest().setAttribute("trace", trace);
        }
        return trace;
    }
}
