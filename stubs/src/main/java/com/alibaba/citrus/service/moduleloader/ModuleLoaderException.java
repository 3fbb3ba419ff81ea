/*
 * Stand-in for the host framework's module loader failure.
 */
package com.alibaba.citrus.service.moduleloader;

public class ModuleLoaderException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ModuleLoaderException(String message) {
        super(message);
    }

    public ModuleLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
