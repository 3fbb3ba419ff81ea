/*
 * Registers a proxy so that Spring beans can have an ErrorContext injected by type without one
 * being declared as a bean. The proxy is built over a ProxyTargetFactory whose getObject asks
 * ErrorContextUtil for the current error context. That ties the injected object to the value
 * WebResourceComponent.execute sets just before invoking a service method and clears afterwards.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.util.ErrorContextUtil;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.springext.util.ProxyTargetFactory;
import com.alibaba.citrus.springext.util.SpringExtUtil;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class StubContextBeanFactoryPostProcessor implements BeanFactoryPostProcessor {

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        beanFactory.registerResolvableDependency(ErrorContext.class, SpringExtUtil.createProxy(
            ErrorContext.class, beanFactory.getBeanClassLoader(), new ProxyTargetFactory() {

                @Override
                public Object getObject() {
                    // Read each time the factory is asked for its object. Outside a service
                    // invocation, this is whatever ErrorContextUtil holds at that moment.
                    return ErrorContextUtil.getCurrentErrorContext();
                }
            }));
    }
}
