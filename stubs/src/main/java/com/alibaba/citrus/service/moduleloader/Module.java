/*
 * Stand-in for the host framework's module, as adapted by a ModuleAdapterFactory.
 */
package com.alibaba.citrus.service.moduleloader;

public interface Module {
    void execute() throws Exception;

    Object getModuleObject();
}
