/*
 * Stand-in for the host framework: base of request context factories, initialized as a bean.
 */
package com.alibaba.citrus.service.requestcontext.support;

import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.RequestContextFactory;

public abstract class AbstractRequestContextFactory<R extends RequestContext> implements RequestContextFactory<R> {
    public void afterPropertiesSet() throws Exception {
        init();
    }

    protected void init() throws Exception {
    }
}
