/*
 * Stand-in for the host framework's run data: target, redirect, parameters and the stack of
 * template contexts of one request.
 */
package com.alibaba.citrus.turbine.impl;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.citrus.service.requestcontext.parser.ParameterParser;
import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.TurbineRunDataInternal;

public class TurbineRunDataImpl implements TurbineRunDataInternal {
    private final HttpServletRequest  request;
    private final HttpServletResponse response;
    private final Deque<Context>      contexts = new ArrayDeque<Context>();
    private ParameterParser           parameters;
    private String                    target;
    private String                    redirectLocation;

    public TurbineRunDataImpl(HttpServletRequest request, HttpServletResponse response, String target) {
        this.request = request;
        this.response = response;
        this.target = target;
        contexts.push(new MappedContext());
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public synchronized ParameterParser getParameters() {
        if (parameters == null) {
            parameters = new ParameterParserImpl(request);
        }
        return parameters;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isRedirected() {
        return redirectLocation != null;
    }

    public String getRedirectLocation() {
        return redirectLocation;
    }

    public void setRedirectLocation(String location) {
        this.redirectLocation = location;
    }

    public Context getContext() {
        return contexts.peek();
    }

    public void pushContext(Context context) {
        contexts.push(context);
    }

    public Context popContext() {
        return contexts.size() > 1 ? contexts.pop() : null;
    }
}
