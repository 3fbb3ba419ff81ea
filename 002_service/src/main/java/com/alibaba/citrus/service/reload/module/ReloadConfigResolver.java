/*
 * Supplies directories to watch and maps a class name or class file to a ReloadModuleInfo. The
 * impl's callers set the bean factory before calling init().
 */
package com.alibaba.citrus.service.reload.module;

import com.alibaba.citrus.service.moduleloader.impl.factory.ReloadModuleInfo;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public interface ReloadConfigResolver {
    List<String> getListenPath();

    ReloadModuleInfo generateModuleInfo(String className);

    ReloadModuleInfo generateModuleInfo(File file);

    void init() throws Exception;

    DefaultListableBeanFactory getBeanFactory();

    void setBeanFactory(BeanFactory beanFactory);
}
