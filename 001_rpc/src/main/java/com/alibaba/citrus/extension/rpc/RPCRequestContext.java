/*
 * Read-only view of one RPC call: the HTTP request and response, the resolved method and URL
 * pattern, path parameters, interceptors, property filters, charset, content-negotiation data,
 * security flags and the call's error context.
 */
package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RPCRequestContext {
    public String getUrl();

    public String getUrlPattern();

    public HttpServletRequest getRequest();

    public HttpServletResponse getResponse();

    public List<RPCInvokeInterceptor> getMethodInvokeInterceptors();

    public PropertyFilter[] getPropertyFilters();

    public boolean isProductionMode();

    public String getCharset();

    public boolean isCheckCSRF();

    public String getMethodName();

    public Method getMethod();

    public String getResponseContentType();

    public Map<String, String> getPathParameters();

    /**
     * Returns the error context of the current call; ErrorContextBinder hands this same object to
     * method parameters of type ErrorContext.
     */
    public ErrorContext currentErrorContext();

    public boolean isNeedDecrateResult();

    // xssType -- security annotation
    public String getXssType();

    public String[] getProduces();

    public HttpMethod[] getSupportedHttpMethods();

    public String getRequestAcceptType();
}
