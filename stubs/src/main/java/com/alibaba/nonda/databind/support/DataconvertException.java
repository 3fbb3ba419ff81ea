/*
 * Stand-in for the data binding library: a value that does not convert, with its field.
 */
package com.alibaba.nonda.databind.support;

public class DataconvertException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    private final String field;

    public DataconvertException(String field, String message, Throwable cause) {
        super(message, cause);
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
