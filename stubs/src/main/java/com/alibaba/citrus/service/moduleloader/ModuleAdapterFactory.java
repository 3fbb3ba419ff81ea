/*
 * Stand-in for the host framework: adapts a module object of a type to a Module, or null.
 */
package com.alibaba.citrus.service.moduleloader;

public interface ModuleAdapterFactory {
    Module adapt(String type, String name, Object moduleObject) throws ModuleLoaderException;
}
