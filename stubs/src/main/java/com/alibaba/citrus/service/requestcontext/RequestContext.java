/*
 * Stand-in for the host framework's request context: one wrapper around the request and response.
 */
package com.alibaba.citrus.service.requestcontext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestContext {
    RequestContext getWrappedRequestContext();

    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    /**
     * Runs once the request context chain is built, before the pipeline.
     */
    void prepare() throws RequestContextException;
}
