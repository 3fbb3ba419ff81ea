/*
 * Stand-in for the host framework's application context: a Spring XmlWebApplicationContext with
 * annotation config, the production mode handed to ProductionModeAware beans, and the current
 * request's objects (HttpServletRequest, HttpServletResponse, BufferedRequestContext) and the
 * WebxComponents autowirable.
 */
package com.alibaba.citrus.webx.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.alibaba.citrus.service.configuration.ProductionModeAware;
import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.buffered.BufferedRequestContext;
import com.alibaba.citrus.springext.util.SpringExtUtil;
import com.alibaba.citrus.webx.WebxComponents;

public class WebxApplicationContext extends XmlWebApplicationContext {
    /** System property of the production mode; false when not set. */
    public static final String PRODUCTION_MODE = "productionMode";

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    private WebxComponents components;

    /**
     * The request context chain of the request this thread serves; null when none.
     */
    public static void setCurrentRequestContext(RequestContext requestContext) {
        if (requestContext == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(requestContext);
        }
    }

    public static RequestContext getCurrentRequestContext() {
        return CURRENT.get();
    }

    public static boolean isProductionMode() {
        return Boolean.getBoolean(PRODUCTION_MODE);
    }

    public void setWebxComponents(WebxComponents components) {
        this.components = components;
    }

    public WebxComponents getWebxComponents() {
        return components;
    }

    @Override
    protected void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        super.postProcessBeanFactory(beanFactory);
        AnnotationConfigUtils.registerAnnotationConfigProcessors((DefaultListableBeanFactory) beanFactory);
        final boolean productionMode = isProductionMode();
        beanFactory.addBeanPostProcessor(new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
                if (bean instanceof ProductionModeAware) {
                    ((ProductionModeAware) bean).setProductionMode(productionMode);
                }
                return bean;
            }
        });
        ClassLoader classLoader = getClassLoader();
        beanFactory.registerResolvableDependency(HttpServletRequest.class, SpringExtUtil.createProxy(
                HttpServletRequest.class, classLoader, () -> current().getRequest()));
        beanFactory.registerResolvableDependency(HttpServletResponse.class, SpringExtUtil.createProxy(
                HttpServletResponse.class, classLoader, () -> current().getResponse()));
        beanFactory.registerResolvableDependency(BufferedRequestContext.class, SpringExtUtil.createProxy(
                BufferedRequestContext.class, classLoader, () -> {
                    for (RequestContext context = current(); context != null; context = context
                            .getWrappedRequestContext()) {
                        if (context instanceof BufferedRequestContext) {
                            return context;
                        }
                    }
                    return null;
                }));
        if (components != null) {
            beanFactory.registerResolvableDependency(WebxComponents.class, components);
        }
    }

    private static RequestContext current() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            throw new IllegalStateException("No request is being served on this thread");
        }
        return context;
    }
}
