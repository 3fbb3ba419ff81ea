/*
 * Marks module info as reloadable; adds no state and passes key, bean name and source to
 * ModuleInfo.
 */
package com.alibaba.citrus.service.moduleloader.impl.factory;

import com.alibaba.citrus.service.moduleloader.impl.ModuleKey;

/**
 * å å¨æ¨¡åçä¿¡æ¯
 * 
 */
public class ReloadModuleInfo extends ModuleInfo {
    public ReloadModuleInfo(ModuleKey key, String beanName, String source) {
        super(key, beanName, source);
    }
}
