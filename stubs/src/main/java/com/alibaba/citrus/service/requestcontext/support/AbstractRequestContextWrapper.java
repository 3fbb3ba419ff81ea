/*
 * Stand-in for the host framework: a request context that hands on the one it wraps.
 */
package com.alibaba.citrus.service.requestcontext.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.RequestContextException;

public abstract class AbstractRequestContextWrapper implements RequestContext {
    private final RequestContext wrappedContext;

    public AbstractRequestContextWrapper(RequestContext wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    public RequestContext getWrappedRequestContext() {
        return wrappedContext;
    }

    public HttpServletRequest getRequest() {
        return wrappedContext.getRequest();
    }

    public HttpServletResponse getResponse() {
        return wrappedContext.getResponse();
    }

    public void prepare() throws RequestContextException {
    }
}
