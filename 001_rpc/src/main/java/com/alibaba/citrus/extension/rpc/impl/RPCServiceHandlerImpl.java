/*
 * The order of steps matters: the writer is chosen before any component is looked up, and the
 * request context is seeded with URL, accept type, production mode and global interceptors before
 * any mapping sees it. Exceptions from execution never propagate; they are logged, recorded as a
 * system error item and handed to the exception listener, so the client still receives a normal
 * envelope. Only a failure while writing escapes, wrapped in RPCException.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.ContentTypeResolver;
import com.alibaba.citrus.extension.rpc.ExceptionListener;
import com.alibaba.citrus.extension.rpc.RPCException;
import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCResultGenerator;
import com.alibaba.citrus.extension.rpc.RPCServiceHandler;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping.ServiceComponent;
import com.alibaba.citrus.extension.rpc.response.ResponseWriter;
import com.alibaba.citrus.extension.rpc.response.ResponseWriterRegistry;
import com.alibaba.citrus.extension.rpc.validation.DefaultErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.citrus.service.configuration.ProductionModeAware;
import com.alibaba.citrus.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.OrderComparator;

/**
 * 请求处理器：解析返回类型，查找服务组件，执行，封装结果并由对应的Writer写出。
 * 不能解析返回类型、没有对应Writer或找不到组件的请求不是RPC调用，原样放过。
 */
public class RPCServiceHandlerImpl implements RPCServiceHandler, ProductionModeAware {
    final static Logger                   logger       = LoggerFactory.getLogger(RPCServiceHandlerImpl.class);

    @Autowired
    private List<ContentTypeResolver>     contentTypeResolvers;

    @Autowired
    private List<ServiceComponentMapping> serviceComponentMappings;

    @Autowired
    private ResponseWriterRegistry        responseWriterRegistry;

    @Autowired
    private RPCResultGenerator            rpcResultGenerator;

    @Autowired
    private ExceptionListener             exceptionListener;

    /** 对所有调用生效的拦截器 */
    private List<RPCInvokeInterceptor>    interceptors = new ArrayList<RPCInvokeInterceptor>();

    /**
     * Copied into each request context so later stages can read it.
     */
    private boolean                       productionMode;

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws RPCException {
        String acceptType = resolveContentType(request);
        ResponseWriter writer = responseWriterRegistry.getResponseWriter(acceptType);
        // Without a writer the method returns without touching the response.
        if (writer == null) {
            return;
        }

        DefaultRPCRequestContext requestContext = new DefaultRPCRequestContext(request, response);
        requestContext.setUrl(getUrl(request));
        requestContext.setRequestAcceptType(acceptType);
        requestContext.setProductionMode(productionMode);
        // The handler's list object is shared with every request context, not copied; the context
        // copies it only when it builds the invoke interceptor list.
        requestContext.setInterceptors(interceptors);

        ServiceComponent component = null;
        // Mappings are tried in order on a fresh sorted copy each request, leaving the injected
        // list unchanged; the first non-null component wins.
        for (ServiceComponentMapping mapping : sorted(serviceComponentMappings)) {
            component = mapping.findServiceComponent(requestContext);
            if (component != null) {
                break;
            }
        }
        if (component == null) {
            return;
        }

        // A fresh error context per call replaces the context's default, and the same instance
        // goes to execute and to the result generator, so errors from the component and from the
        // catch block below share one envelope.
        ErrorContext errorContext = new DefaultErrorContext();
        requestContext.setErrorContext(errorContext);
        Object result = null;
        try {
            result = component.execute(requestContext, errorContext);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            errorContext.addError(ErrorItem.create(ErrorItem.SYSTEM_ERROR_FIELD, ErrorItem.SYSTEM_ERROR_CODE,
                    e.getMessage()));
            exceptionListener.onException(e);
        }

        // If wrapping was turned off on the context, the raw result is written, which is null
        // after a failed call.
        if (requestContext.isNeedDecrateResult()) {
            result = rpcResultGenerator.generate(result, requestContext, errorContext);
        }

        String charset = requestContext.getCharset();
        // Set before writing because a servlet response ignores a new encoding once its writer has
        // been obtained; a blank or null charset falls back to UTF-8.
        response.setCharacterEncoding(StringUtil.isBlank(charset) ? "UTF-8" : charset);
        try {
            writer.write(requestContext, result);
        } catch (Exception e) {
            throw new RPCException(String.format("write result of '%s' failed !", requestContext.getUrl()), e);
        }
    }

    /**
     * 按顺序询问各解析器，第一个解析出的类型
     */
    private String resolveContentType(HttpServletRequest request) {
        // Returns null when no resolver produces a type.
        for (ContentTypeResolver resolver : sorted(contentTypeResolvers)) {
            String type = resolver.resolve(request);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    /**
     * 去掉context path和扩展名的请求URI，如 /ctx/api/user/get.json 为 /api/user/get
     */
    private String getUrl(HttpServletRequest request) {
        // A dot counts as an extension only after the last slash: /api/v1.2/user keeps its dot,
        // and /api/user.get.json becomes /api/user.get.
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath();
        // An empty context path matches every URI and strips nothing.
        if (contextPath != null && uri.startsWith(contextPath)) {
            uri = uri.substring(contextPath.length());
        }
        int dot = uri.lastIndexOf('.');
        return dot > uri.lastIndexOf('/') ? uri.substring(0, dot) : uri;
    }

    private static <T> List<T> sorted(List<T> list) {
        List<T> result = new ArrayList<T>(list);
        // OrderComparator orders by Ordered and PriorityOrdered; objects without an order sort
        // last, and the sort is stable, so they keep their injected relative order.
        OrderComparator.sort(result);
        return result;
    }

    /**
     * Unlike the context's setter, this stores null as it is.
     */
    public void setInterceptors(List<RPCInvokeInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }
}
