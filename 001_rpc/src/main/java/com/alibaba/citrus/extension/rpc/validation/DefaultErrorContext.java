/*
 * Collects error items in a list in insertion order and keeps a CSRF-token flag apart from them,
 * so hasError and hasSystemError look only at the list.
 */
package com.alibaba.citrus.extension.rpc.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 错误上下文的默认实现
 */
public class DefaultErrorContext implements ErrorContext {
    private final List<ErrorItem> errors = new ArrayList<ErrorItem>();
    private boolean               hasCSRFTokenError;

    public void addError(ErrorItem errorItem) {
        errors.add(errorItem);
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public boolean hasSystemError() {
        for (ErrorItem error : errors) {
            if (error.isSystemError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates the live list, so adding an error during the iteration makes the next step throw
     * ConcurrentModificationException.
     */
    public Iterator<ErrorItem> getErrrors() {
        return errors.iterator();
    }

    public boolean isHasCSRFTokenError() {
        return hasCSRFTokenError;
    }

    public void setHasCSRFTokenError(boolean hasCSRFTokenError) {
        this.hasCSRFTokenError = hasCSRFTokenError;
    }
}
