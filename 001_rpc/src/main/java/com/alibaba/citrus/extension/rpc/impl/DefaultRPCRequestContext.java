/*
 * Holds all state of one RPC call and serves as both the request context that lookup, binding and
 * interceptors read and the response context that writers read. Setters let later stages fill in
 * the pattern, path parameters, target method and per-method settings. Mutable fields start with
 * defaults, so a call that sets nothing still has the four default HTTP methods, produces any
 * media type, XSS type delete and an empty error context. Nothing in it is synchronized.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.RPCConstants;
import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.RPCResponseContext;
import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.annotation.XssType;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.validation.DefaultErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一次RPC请求的上下文，同时是写出结果时的响应上下文
 */
public class DefaultRPCRequestContext implements RPCRequestContext, RPCResponseContext {
    private final HttpServletRequest   request;
    private final HttpServletResponse  response;
    /**
     * Insertion-ordered; addPathParameters merges into it, so a later value for the same name
     * replaces an earlier one.
     */
    private final Map<String, String>  pathParameters             = new LinkedHashMap<String, String>();
    private String                     url;
    private String                     urlPattern;
    private Method                     method;
    /**
     * While true, the handler wraps the result with its RPCResultGenerator before writing; false
     * makes it write the raw result.
     */
    private boolean                    needDecrateResult          = true;
    /**
     * Starts as the shared constant array itself, so writing into the array returned by the getter
     * would change the defaults of every context.
     */
    private HttpMethod[]               supportedHttpMethods       = RPCConstants.DEFAULT_METHODS;
    private String[]                   produces                   = { "*/*" };
    /**
     * Null unless set; the handler then writes with UTF-8.
     */
    private String                     charset;
    private String                     responseContentType;
    private String                     requestAcceptType;
    private boolean                    productionMode;
    private boolean                    checkCSRF;
    /**
     * Stored as the enum constant's name. This class has no setter for it, so it stays 'delete'
     * here.
     */
    private String                     xssType                    = XssType.delete.name();
    private PropertyFilter[]           methodFilters;
    private PropertyFilter             xssPropertyFilter;
    /**
     * Starts empty so getMethodInvokeInterceptors can copy it without a null check;
     * setInterceptors keeps that true.
     */
    private List<RPCInvokeInterceptor> interceptors               = new ArrayList<RPCInvokeInterceptor>();
    /**
     * May be set to null; getMethodInvokeInterceptors then skips it.
     */
    private List<RPCInvokeInterceptor> classAndMethodInterceptors = new ArrayList<RPCInvokeInterceptor>();
    /**
     * Non-null from the start, so currentErrorContext has something to return before the handler
     * installs its own.
     */
    private ErrorContext               errorContext               = new DefaultErrorContext();

    public DefaultRPCRequestContext(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public Map<String, String> getPathParameters() {
        return pathParameters;
    }

    public void addPathParameters(Map<String, String> parameters) {
        pathParameters.putAll(parameters);
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Returns null until setMethod has been called.
     */
    public String getMethodName() {
        return method == null ? null : method.getName();
    }

    public boolean isNeedDecrateResult() {
        return needDecrateResult;
    }

    public void setNeedDecrateResult(boolean needDecrateResult) {
        this.needDecrateResult = needDecrateResult;
    }

    public HttpMethod[] getSupportedHttpMethods() {
        return supportedHttpMethods;
    }

    public void setSupportedHttpMethods(HttpMethod[] supportedHttpMethods) {
        this.supportedHttpMethods = supportedHttpMethods;
    }

    public String[] getProduces() {
        return produces;
    }

    public void setProduces(String[] produces) {
        this.produces = produces;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public String getRequestAcceptType() {
        return requestAcceptType;
    }

    public void setRequestAcceptType(String requestAcceptType) {
        this.requestAcceptType = requestAcceptType;
    }

    public boolean isProductionMode() {
        return productionMode;
    }

    public void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }

    public boolean isCheckCSRF() {
        return checkCSRF;
    }

    public void setCheckCSRF(boolean checkCSRF) {
        this.checkCSRF = checkCSRF;
    }

    public String getXssType() {
        return xssType;
    }

    public void setMethodFilters(PropertyFilter[] methodFilters) {
        this.methodFilters = methodFilters;
    }

    public void setXssPropertyFilter(PropertyFilter xssPropertyFilter) {
        this.xssPropertyFilter = xssPropertyFilter;
    }

    /**
     * 方法上声明的过滤器在前，XSS过滤器在后
     */
    public PropertyFilter[] getPropertyFilters() {
        // Builds a new array on each call, so callers cannot change the stored filters through it.
        // Example: method filters [m1, m2] plus an XSS filter give [m1, m2, xss]; with neither
        // set, the result is an empty array, not null.
        List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
        if (methodFilters != null) {
            for (PropertyFilter filter : methodFilters) {
                filters.add(filter);
            }
        }
        if (xssPropertyFilter != null) {
            filters.add(xssPropertyFilter);
        }
        return filters.toArray(new PropertyFilter[filters.size()]);
    }

    /**
     * 设置对所有调用生效的拦截器
     */
    public void setInterceptors(List<RPCInvokeInterceptor> interceptors) {
        // Keeps the given list object rather than a copy, and turns null into an empty list.
        this.interceptors = interceptors == null ? new ArrayList<RPCInvokeInterceptor>() : interceptors;
    }

    public void setClassAndMethodInterceptors(List<RPCInvokeInterceptor> classAndMethodInterceptors) {
        this.classAndMethodInterceptors = classAndMethodInterceptors;
    }

    /**
     * 对所有调用生效的拦截器在前，类和方法上声明的拦截器在后
     */
    public List<RPCInvokeInterceptor> getMethodInvokeInterceptors() {
        // Copies into a new list on each call, so adding to the result leaves both stored lists
        // unchanged. Example: global [a, b] and declared [c] give [a, b, c].
        List<RPCInvokeInterceptor> result = new ArrayList<RPCInvokeInterceptor>(interceptors);
        if (classAndMethodInterceptors != null) {
            result.addAll(classAndMethodInterceptors);
        }
        return result;
    }

    public ErrorContext currentErrorContext() {
        return errorContext;
    }

    /**
     * Returns the same object as currentErrorContext.
     */
    public ErrorContext getErrorContext() {
        return errorContext;
    }

    /**
     * The handler installs here the same instance it passes to the component, so errors recorded
     * through either route end up in one context.
     */
    public void setErrorContext(ErrorContext errorContext) {
        this.errorContext = errorContext;
    }
}
