/*
 * Runs one service method for a URL-mapped request. execute first copies annotation settings into
 * a DefaultRPCRequestContext: the produces list, HTTP methods, property filters, interceptors and
 * security settings. It then checks the Accept header and the HTTP method against those settings.
 * Next it binds the arguments through DatabindService, validates them, and runs the
 * before-interceptors. If none of them stops the call, it publishes the error context through
 * ErrorContextUtil and invokes the method. After-interceptors run in a finally block, but only for
 * those whose beforeInvoke returned true.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.RPCException;
import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.annotation.Interceptor;
import com.alibaba.citrus.extension.rpc.annotation.NoneResultDecrator;
import com.alibaba.citrus.extension.rpc.annotation.PropertyFilter;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.Security;
import com.alibaba.citrus.extension.rpc.security.XssPropertyFilterFactory;
import com.alibaba.citrus.extension.rpc.util.ErrorContextUtil;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.databind.DatabindService;
import com.alibaba.nonda.validation.ValidateResult;
import com.alibaba.nonda.validation.ValidateService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebResourceComponent implements ServiceComponentMapping.ServiceComponent {

    final static Logger                            logger                  = LoggerFactory
                                                                               .getLogger(WebResourceComponent.class);

    private ValidateService                        validateService;

    private DatabindService                        databindService;

    private Object                                 serviceInstance;

    private Method                                 method;

    private Class<PropertyFilter>                  filterClass             = PropertyFilter.class;

    private Class<Interceptor>                     interceptorClass        = Interceptor.class;

    public WebResourceComponent(ValidateService validateService, DatabindService databindService, Object serviceInstance, Method method){
        this.validateService = validateService;
        this.databindService = databindService;
        this.serviceInstance = serviceInstance;
        this.method = method;
    }

    protected void setupRequestContext(DefaultRPCRequestContext context) {
        context.setMethod(method);
        context.setNeedDecrateResult(!method.isAnnotationPresent(NoneResultDecrator.class));

        ResourceMapping resourceMapping = method.getAnnotation(ResourceMapping.class);
        // When @ResourceMapping is absent, the context keeps whatever produces, HTTP methods,
        // charset and content type it already had.
        if (resourceMapping != null) {
            context.setSupportedHttpMethods(resourceMapping.method());
            context.setProduces(resourceMapping.produces());
            context.setCharset(resourceMapping.charset());
            context.setResponseContentType(resourceMapping.responseContentType());
        }

        // set filters
        com.alibaba.citrus.extension.rpc.response.PropertyFilter[] classFilters = getMethodFiltersByAnnotation(serviceInstance
            .getClass().getAnnotation(filterClass));
        com.alibaba.citrus.extension.rpc.response.PropertyFilter[] mFilters = getMethodFiltersByAnnotation(method
            .getAnnotation(filterClass));

        // Class-level filters come first, then method-level ones. The result is null when neither
        // level declares any.
        com.alibaba.citrus.extension.rpc.response.PropertyFilter[] methodFilters = (com.alibaba.citrus.extension.rpc.response.PropertyFilter[]) ArrayUtils
            .addAll(classFilters, mFilters);

        context.setMethodFilters(methodFilters);

        setClassAndMethodInterceptor(context);

        setSecurityConfig(context);
    }

    private void setClassAndMethodInterceptor(DefaultRPCRequestContext context) {
        // Class-level interceptors are added before method-level ones, and that order is the order
        // in which beforeInvoke later runs.
        List<RPCInvokeInterceptor> interceptors = new ArrayList<RPCInvokeInterceptor>();

        // 获取类级别定义的拦截器
        Interceptor interceptor = serviceInstance.getClass().getAnnotation(interceptorClass);
        if (interceptor != null) {
            Class<? extends RPCInvokeInterceptor>[] classInterceptors = interceptor.value();
            if (classInterceptors != null && classInterceptors.length > 0) {
                try {
                    for (Class<? extends RPCInvokeInterceptor> clazz : classInterceptors) {
                        // Each interceptor class must be instantiable by newInstance, normally
                        // through a public no-argument constructor. Any failure aborts setup with
                        // a RuntimeException.
                        interceptors.add(clazz.newInstance());
                    }
                } catch (Exception e) {
                    throw new RuntimeException("crete RCPInvokeInterceptor failed !", e);
                }
            }
        }

        // 获取方法级别定义的拦截器
        interceptor = method.getAnnotation(interceptorClass);
        if (interceptor != null) {
            Class<? extends RPCInvokeInterceptor>[] methodInterceptors = interceptor.value();
            if (methodInterceptors != null && methodInterceptors.length > 0) {
                try {
                    for (Class<? extends RPCInvokeInterceptor> clazz : methodInterceptors) {
                        interceptors.add(clazz.newInstance());
                    }
                } catch (Exception e) {
                    throw new RuntimeException("crete RCPInvokeInterceptor failed !", e);
                }
            }
        }

        context.setClassAndMethodInterceptors(interceptors);
    }

    /**
     * Returns null when the annotation is missing or lists no classes. Otherwise it returns one
     * new instance per listed class, in the declared order.
     */
    private com.alibaba.citrus.extension.rpc.response.PropertyFilter[] getMethodFiltersByAnnotation(PropertyFilter propFilter) {
        if (propFilter != null) {
            Class<? extends com.alibaba.citrus.extension.rpc.response.PropertyFilter>[] filterClasses = propFilter.value();
            if (filterClasses != null && filterClasses.length > 0) {
                try {
                    com.alibaba.citrus.extension.rpc.response.PropertyFilter[] methodFilters = new com.alibaba.citrus.extension.rpc.response.PropertyFilter[filterClasses.length];
                    for (int i = 0; i < filterClasses.length; i++) {
                        methodFilters[i] = filterClasses[i].newInstance();
                    }
                    return methodFilters;
                } catch (Exception e) {
                    throw new RuntimeException("crete PropertyFilter failed !", e);
                }
            }
        }
        return null;
    }

    private void setSecurityConfig(DefaultRPCRequestContext context) {
        // set security
        boolean checkCSRF = context.isCheckCSRF();
        String xssType = context.getXssType();
        Security classSecurityAnnotation = serviceInstance.getClass().getAnnotation(Security.class);
        if (classSecurityAnnotation != null) {
            checkCSRF = classSecurityAnnotation.checkCSRF();
            xssType = classSecurityAnnotation.xssType().name();
        }

        Security methodSecurity = method.getAnnotation(Security.class);
        if (methodSecurity != null) {
            checkCSRF = methodSecurity.checkCSRF();
            xssType = methodSecurity.xssType().name();
        }

        context.setCheckCSRF(checkCSRF);
        context.setXssPropertyFilter(XssPropertyFilterFactory.getPropertyFilter(xssType));
    }

    @Override
    public Object execute(RPCRequestContext requestContext, ErrorContext errorContext) throws RPCException {
        if (requestContext instanceof DefaultRPCRequestContext) {
            DefaultRPCRequestContext context = (DefaultRPCRequestContext) requestContext;
            setupRequestContext(context);
        }

        // This check runs after setup, so for DefaultRPCRequestContext it sees the values just
        // copied from @ResourceMapping. A mismatch throws before any binding happens.
        checkPermission(requestContext);
        int currentInterceptorIndex = 0;

        List<RPCInvokeInterceptor> interceptors = requestContext.getMethodInvokeInterceptors();
        Object result = null;
        try {
            // The binder is given the request, response, request context and error context as
            // values it may use for the method's parameters.
            Object[] args = databindService.bindMethod(method, new Object[] { requestContext.getRequest(),
                    requestContext.getResponse(), requestContext, errorContext });

            // Validation is skipped for methods with no arguments. Each field error becomes an
            // ErrorItem keyed by field name.
            if (args != null && args.length > 0) {
                ValidateResult validateResult = validateService.validate(method, args);

                if (validateResult.hasError()) {
                    for (Map.Entry<String, String> entry : validateResult.getFieldErrors().entrySet()) {
                        errorContext.addError(ErrorItem.create(entry.getKey(), null, entry.getValue()));
                    }
                }
            }
            if (errorContext.hasError()) {
                // Errors from binding or validation stop the call before any interceptor runs. The
                // finally block still clears the error context, and no afterInvoke runs because
                // the count is 0.
                return null;
            }

            boolean breaked = false;
            if (interceptors != null) {
                // currentInterceptorIndex counts the interceptors that passed. For example, with
                // three interceptors where the second returns false, the count is 1, the method is
                // not invoked, the result stays null, and only the first interceptor's afterInvoke
                // runs.
                for (RPCInvokeInterceptor interceptor : interceptors) {

                    if (interceptor.beforeInvoke(serviceInstance, args, requestContext, errorContext)) {
                        currentInterceptorIndex++;
                        continue;
                    }
                    breaked = true;
                    break;
                }
            }

            if (!breaked) {
                // Publishing the error context here is what lets the ErrorContext proxy injected
                // into beans resolve to this request's context during the call.
                ErrorContextUtil.setCurrentErrorContext(errorContext);
                result = method.invoke(serviceInstance, args);
            }
        } catch (Exception e) {
            // Failures from binding, validation, interceptors and the reflective invoke are all
            // wrapped in RPCException. Errors thrown during setup or checkPermission happen before
            // the try block, so they are not wrapped.
            throw new RPCException(String.format("invoke rpc rpcMethod '%s' failed !", requestContext
                .getMethodName()), e);
        } finally {
            // Cleared on every path, including failures, so the published context does not outlive
            // this invocation.
            ErrorContextUtil.setCurrentErrorContext(null);
            // 调用后置拦截器
            if (interceptors != null) {
                // After a failed invoke, the interceptors that passed still get afterInvoke, with
                // a null result.
                for (int i = 0; i < currentInterceptorIndex; i++) {
                    interceptors.get(i).afterInvoke(serviceInstance, result, requestContext, errorContext);
                }
            }
        }
        return result;
    }

    private void checkPermission(RPCRequestContext requestContext) throws RPCException {
        String[] produces = requestContext.getProduces();
        // 检查类型
        boolean needProcess = false;

        String requestAcceptType = requestContext.getRequestAcceptType();
        for (String produce : produces) {
            needProcess = produce.equals("*/*") || requestAcceptType.indexOf(produce) != -1;

            if (needProcess) {
                break;
            }
        }

        if (!needProcess) {
            throw new RPCException(String.format("'%s' is only support in [ %s ]!", requestContext.getRequest()
                .getRequestURI(), StringUtil.join(produces, ",")));
        }

        HttpMethod[] supportedHttpMethods = requestContext.getSupportedHttpMethods();
        String requestMethod = requestContext.getRequest().getMethod();

        needProcess = false;
        // The request method is compared case-insensitively with each HttpMethod name. If no HTTP
        // methods are listed, every request is rejected.
        for (HttpMethod httpMethod : supportedHttpMethods) {
            needProcess = requestMethod.equalsIgnoreCase(httpMethod.name());

            if (needProcess) {
                break;
            }
        }

        if (!needProcess) {
            throw new RPCException(String.format("'%s' is only support in [ %s ]!", requestContext.getRequest()
                .getRequestURI(), StringUtil.join(supportedHttpMethods, ",")));
        }
    }

    @Override
    public Object getServiceInstance() {
        return serviceInstance;
    }

    @Override
    public Method getMethod() {
        return method;
    }

}
