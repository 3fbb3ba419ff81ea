/*
 * Stand-in for the host framework: a source of module objects by type and name.
 */
package com.alibaba.citrus.service.moduleloader;

import java.util.Set;

public interface ModuleFactory {
    Set<String> getModuleTypes();

    Set<String> getModuleNames(String moduleType);

    /**
     * The module object, or null when this factory has none of that type and name.
     */
    Object getModule(String moduleType, String moduleName) throws ModuleLoaderException;
}
