/*
 * Binds the reload element of this XML namespace to ReloadMonitorServiceDefinitionParser when
 * Spring initialises the handler.
 */
package com.alibaba.citrus.service.reload.impl;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * 注册 reload 元素的解析器
 */
public class ReloadServiceNamespaceHandler extends NamespaceHandlerSupport {
    public void init() {
        registerBeanDefinitionParser("reload", new ReloadMonitorServiceDefinitionParser());
    }
}
