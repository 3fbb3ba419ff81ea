/*
 * The request-context data that response writing needs: request and response, property filters,
 * content type, method name, error context and XSS handling type.
 */
package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RPCResponseContext {
    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    PropertyFilter[] getPropertyFilters();

    String getResponseContentType();

    String getMethodName();

    ErrorContext getErrorContext();

    String getXssType();
}
