/*
 * Stand-in for the host framework's module loader: asks its module factories for a module and
 * adapts it with the first ModuleAdapterFactory that takes its type.
 */
package com.alibaba.citrus.service.moduleloader.impl;

import java.util.Set;
import java.util.TreeSet;

import com.alibaba.citrus.service.moduleloader.Module;
import com.alibaba.citrus.service.moduleloader.ModuleAdapterFactory;
import com.alibaba.citrus.service.moduleloader.ModuleFactory;
import com.alibaba.citrus.service.moduleloader.ModuleLoaderException;
import com.alibaba.citrus.service.moduleloader.ModuleLoaderService;

public class ModuleLoaderServiceImpl implements ModuleLoaderService {
    private ModuleFactory[]        factories = new ModuleFactory[0];
    private ModuleAdapterFactory[] adapters  = new ModuleAdapterFactory[0];

    public void setFactories(ModuleFactory[] factories) {
        this.factories = factories;
    }

    public void setAdapters(ModuleAdapterFactory[] adapters) {
        this.adapters = adapters;
    }

    public Set<String> getModuleNames(String moduleType) {
        Set<String> names = new TreeSet<String>();
        for (ModuleFactory factory : factories) {
            names.addAll(factory.getModuleNames(moduleType));
        }
        return names;
    }

    public Module getModule(String moduleType, String moduleName) throws ModuleLoaderException {
        for (ModuleFactory factory : factories) {
            Object moduleObject = factory.getModule(moduleType, moduleName);
            if (moduleObject == null) {
                continue;
            }
            for (ModuleAdapterFactory adapter : adapters) {
                Module module = adapter.adapt(moduleType, moduleName, moduleObject);
                if (module != null) {
                    return module;
                }
            }
            throw new ModuleLoaderException("No adapter for module " + moduleType + "." + moduleName);
        }
        // Gives null when no factory has the module; Webx's own ModuleLoaderService.getModule
        // throws ModuleNotFoundException in that case, and only getModuleQuiet returns null.
        return null;
    }
}
