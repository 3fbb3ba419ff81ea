/*
 * Immutable pairing of a bean name with its definition, produced by BeanFactoryUtils when it
 * splits a freshly read factory's definitions.
 */
package com.alibaba.citrus.service.reload.support;

import org.springframework.beans.factory.config.BeanDefinition;

/**
 * 一个Bean的名字和定义
 */
public class BeanDefinitionInfo {
    private final String         name;
    private final BeanDefinition beanDefinition;

    public BeanDefinitionInfo(String name, BeanDefinition beanDefinition) {
        this.name = name;
        this.beanDefinition = beanDefinition;
    }

    public String getName() {
        return name;
    }

    public BeanDefinition getBeanDefinition() {
        return beanDefinition;
    }
}
