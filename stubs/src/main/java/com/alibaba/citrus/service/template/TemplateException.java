/*
 * Stand-in for the host framework's template failure.
 */
package com.alibaba.citrus.service.template;

public class TemplateException extends Exception {
    private static final long serialVersionUID = 1L;

    public TemplateException(String message, Throwable cause) {
        super(message, cause);
    }
}
