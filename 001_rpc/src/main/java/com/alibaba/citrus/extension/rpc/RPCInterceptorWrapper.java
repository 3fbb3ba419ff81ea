/*
 * Wraps one RPCInvokeInterceptor and passes its before and after calls on only when the invoked
 * method matches a configured AspectJ pointcut expression. afterPropertiesSet must run before use.
 * It rejects a missing target and builds the pointcut. When the expression is blank it leaves the
 * pointcut null, and then every call is passed on. Match results are cached in a concurrent map
 * shared by all requests, keyed by concrete class name and method name.
 */
package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.beans.factory.InitializingBean;

/**
 * 拦截器装饰器，可以通过配置AspectJ表达式，
 * 进行细化拦截器们的拦截控制
 * 
 */
public class RPCInterceptorWrapper implements RPCInvokeInterceptor, InitializingBean {
    /**
     * Keyed as "className.methodName", for example "com.x.Foo.save", so overloads with the same
     * name in one class share one cached result.
     */
    private final Map<String,Boolean> cache = new ConcurrentHashMap<String, Boolean>();
    private String expression;
    private AspectJExpressionPointcut ajexp;
    private RPCInvokeInterceptor target;

    public boolean beforeInvoke(Object componentInstance, Object[] args, RPCRequestContext requestContext,
                                ErrorContext errorContext) {
        if (canbeInvoke(requestContext.getMethod(), componentInstance)) {
            return target.beforeInvoke(componentInstance, args, requestContext, errorContext);
        } else {
            // A method that does not match is not vetoed: returning true lets the invocation go on
            // as if this interceptor were absent.
            return true;
        }
    }

    public void afterInvoke(Object componentInstance, Object result, RPCRequestContext requestContext,
                            ErrorContext errorContext) {
         if (canbeInvoke(requestContext.getMethod(), componentInstance)) {
            target.afterInvoke(componentInstance, result, requestContext, errorContext);
        }
    }

    private boolean canbeInvoke(Method method, Object componentInstance) {
        // A null or blank expression matches everything; ajexp is never built in that case, so
        // this check has to come before ajexp is used.
        if (this.expression == null || this.expression.trim().equals("")) return true;
        String key = String.format("%s.%s", componentInstance.getClass().getName(),method.getName());
        if (cache.containsKey(key)) {
            return cache.get(key).booleanValue();
        }
        Boolean result = ajexp.matches(method,componentInstance.getClass());
        cache.put(key, result);
        return result;
    }

    public final void setExpression(String expression) {
        this.expression = expression;
    }

    public final void setTarget(RPCInvokeInterceptor target) {
        this.target = target;
    }

    public final void afterPropertiesSet() throws Exception {
        if (this.target == null) throw new IllegalArgumentException("target can not be null!");
        if (this.expression == null || this.expression.trim().equals("")) return ;
        this.ajexp = new AspectJExpressionPointcut();
        this.ajexp.setExpression(this.expression);
    }
}
