/*
 * Stand-in for the host framework: a module's key, its bean name and its class name.
 */
package com.alibaba.citrus.service.moduleloader.impl.factory;

import com.alibaba.citrus.service.moduleloader.impl.ModuleKey;

public class ModuleInfo {
    private final ModuleKey key;
    private final String    beanName;
    private final String    source;

    public ModuleInfo(ModuleKey key, String beanName, String source) {
        this.key = key;
        this.beanName = beanName;
        this.source = source;
    }

    public ModuleKey getKey() {
        return key;
    }

    public String getBeanName() {
        return beanName;
    }

    public String getSource() {
        return source;
    }
}
