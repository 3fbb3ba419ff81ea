/*
 * Stand-in for the host framework: a module's type and name.
 */
package com.alibaba.citrus.service.moduleloader.impl;

public class ModuleKey {
    private final String moduleType;
    private final String moduleName;

    public ModuleKey(String moduleType, String moduleName) {
        this.moduleType = moduleType;
        this.moduleName = moduleName;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String toString() {
        return moduleType + "." + moduleName;
    }
}
