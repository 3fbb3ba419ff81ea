/*
 * Stand-in for the host framework's request context failure.
 */
package com.alibaba.citrus.service.requestcontext;

public class RequestContextException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RequestContextException(Throwable cause) {
        super(cause);
    }
}
