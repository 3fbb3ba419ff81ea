/*
 * Stand-in for the validation library: the field errors of one validation.
 */
package com.alibaba.nonda.validation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidateResult {
    private final Map<String, String> fieldErrors = new LinkedHashMap<String, String>();

    public void addFieldError(String field, String message) {
        fieldErrors.put(field, message);
    }

    public boolean hasError() {
        return !fieldErrors.isEmpty();
    }

    public Map<String, String> getFieldErrors() {
        return fieldErrors;
    }
}
