/*
 * Builds the argument array for a service method call from an HTTP request, as a Spring bean.
 * bindMethod first looks for a JSON array holding all arguments under rpcParameterKey, in the
 * request parameters and then in the request attributes. If it finds one, fastjson parses it
 * against the method's parameter types. Otherwise each parameter is bound by the registered
 * Databinder for its type or, failing that, for one of its annotations, with conversion backed by
 * the bean factory's type converter. afterPropertiesSet must run before binding so that the
 * registry and property editor registrars exist.
 */
package com.alibaba.citrus.extension.rpc.databind;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.nonda.databind.DatabindService;
import com.alibaba.nonda.databind.Databinder;
import com.alibaba.nonda.databind.DatabinderRegistry;
import com.alibaba.nonda.databind.impl.BindContextImpl;
import com.alibaba.nonda.databind.impl.DatabinderRegistryImpl;
import com.alibaba.nonda.databind.support.DataConverterContext;
import com.alibaba.nonda.databind.support.DataconvertException;
import com.alibaba.nonda.reflect.MethodMetaInfo;
import com.alibaba.nonda.utils.StringCommonUtil;
import com.alibaba.nonda.utils.TypeConverterUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;

/**
 * 实现对RPC框架的适配
 * 
 */
public class RPCDatabindServiceImpl implements DatabindService, InitializingBean, BeanFactoryAware {
    
    /**
     * Searched per parameter by type first, then by annotation; a DatabinderRegistryImpl is
     * created when none is injected.
     */
    private DatabinderRegistry registry;
    private BeanFactory        beanFactory;

    /** 携带JSON参数的RPC请求参数名 */
    private String rpcParameterKey = "_service_stub_args";
    
    /** TypeConverter包装的PropertyRegistrar集合 */
    private Collection<PropertyEditorRegistrar> propertyEditorRegistrars;

    /**
     * An HttpServletRequest and an ErrorContext must both be among the data sources, in any order;
     * the first instance of each is used.
     */
    public Object[] bindMethod(Method method, Object... dataSources) throws IllegalArgumentException {
        HttpServletRequest request = getDataFromDatasource(HttpServletRequest.class, dataSources);
        if (request == null) {
            throw new IllegalArgumentException("No httpServletRequest in context");
        }
        ErrorContext errorContext = getDataFromDatasource(ErrorContext.class, dataSources);
        if (errorContext == null) {
            throw new IllegalArgumentException("No errorContext!");
        }
        
        // A blank parameter counts as absent, so the request attribute of the same name is tried
        // next.
        String parameterJSON = StringCommonUtil.trimToNull(request.getParameter(rpcParameterKey));
        if (parameterJSON == null) {
            parameterJSON = StringCommonUtil.trimToNull((String) request.getAttribute(rpcParameterKey));
        }
        if (parameterJSON != null) {
            // The JSON path skips the registry entirely, so binders for ErrorContext, @File or
            // @PathParam are not applied, and a parse failure is thrown instead of being recorded
            // in errorContext.
            return bindMethodFromJSON(method, parameterJSON);
        } 
        Object[] result = null;
        try {
            // A conversion failure is recorded as an "rpc_invalid_arg" error on the failing field.
            // Any other IllegalArgumentException is swallowed without adding an error. In both
            // cases the method returns null instead of a partial array.
            result = doNormalBind(method, dataSources);
        } catch (IllegalArgumentException e) {
            if (e instanceof DataconvertException) {
                DataconvertException innerException = (DataconvertException) e;
                errorContext.addError(ErrorItem.create(innerException.getField(), "rpc_invalid_arg", e.getMessage()));
            }
        }
        return result;
    }

    protected Object[] doNormalBind(Method method, Object... dataSources) throws IllegalArgumentException {
        Class<?>[] parameterTypes = method.getParameterTypes();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        MethodMetaInfo methodMetaInfo = new MethodMetaInfo(method);
        // Parameters with no matching binder stay null; for example, if only the second of two
        // parameters has a binder, the result is {null, value}.
        Object[] result = new Object[parameterTypes.length];
        int i = 0;
        for (Class<?> pType : parameterTypes) {
            Databinder binder = registry.findByType(pType);
            if (binder == null) {
                // Annotations are tried in declaration order, and the first one with a registered
                // binder wins.
                for (Annotation annotation : parameterAnnotations[i]) {
                    binder = registry.findByAnnotation(annotation);
                    if (binder != null)
                        break;
                }
            }
            if (binder != null)
                result[i] = binder.bind(new BindContextImpl(methodMetaInfo.getParameterMetaInfo(i),
                        getDataConverterContext(), dataSources));
            else
                result[i] = null;
            // i keeps parameterTypes and parameterAnnotations aligned, since both follow the
            // method's parameter order.
            i++;
        }
        return result;
    }

    public void setRegistry(DatabinderRegistry registry) {
        this.registry = registry;
    }

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    public DatabinderRegistry getRegistry() {
        return registry;
    }

    public BeanFactory getBeanFactory() {
        return beanFactory;
    }

    /**
     * A new DataConverterContext is built on each call; the bean factory must be a
     * ConfigurableBeanFactory for this cast to succeed.
     */
    public DataConverterContext getDataConverterContext() {
        return new DataConverterContext(((ConfigurableBeanFactory) beanFactory).getTypeConverter(), 
               propertyEditorRegistrars);
    }

    public void afterPropertiesSet() throws Exception {
        TypeConverterUtil.findAndAttachTypeConverter(this.beanFactory);
        this.propertyEditorRegistrars = TypeConverterUtil.getPropertyEditorRegistrars(this.beanFactory);
        if (this.registry == null) this.registry = new DatabinderRegistryImpl();
    }
    
    /**
     * 根据JSON构造出方法的参数
     * 
     * @param method
     * @param parameterJSON
     * @return
     */
    private Object[] bindMethodFromJSON(Method method, String parameterJSON) {
        try {
            // Element i of the JSON array is parsed as parameter type i; for example, [5,"a"] for
            // (int, String) gives {5, "a"}. Any exception here becomes an IllegalArgumentException
            // naming the method.
            List<Object> params = JSON.parseArray(parameterJSON, method.getParameterTypes());
            return params.toArray();
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("Build arguments failed.[method:%s]", method.getName()));
        }
    }
    
    public void setRpcParameterKey(String rpcParameterKey) {
        this.rpcParameterKey = rpcParameterKey;
    }
    
    /**
     * Returns the first data source that is an instance of type, or null; null entries are skipped
     * because isInstance is false for null.
     */
    private <T> T  getDataFromDatasource(Class<T> type,Object[] dataSources) {
        for (Object obj:dataSources) {
            if(type.isInstance(obj)) 
                return type.cast(obj);
        }
        return null;
    }
}
