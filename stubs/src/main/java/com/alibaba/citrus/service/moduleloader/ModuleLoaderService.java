/*
 * Stand-in for the host framework's module loader.
 */
package com.alibaba.citrus.service.moduleloader;

import java.util.Set;

public interface ModuleLoaderService {
    Set<String> getModuleNames(String moduleType);

    Module getModule(String moduleType, String moduleName) throws ModuleLoaderException;
}
