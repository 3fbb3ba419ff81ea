/*
 * Stand-in for the host framework: builds one request context wrapper around the previous one.
 */
package com.alibaba.citrus.service.requestcontext;

public interface RequestContextFactory<R extends RequestContext> extends RequestContextInfo {
    R getRequestContextWrapper(RequestContext wrappedContext);
}
