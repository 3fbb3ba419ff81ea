/*
 * Stand-in for the host framework: the state of one request as the pipeline sees it.
 */
package com.alibaba.citrus.turbine;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.citrus.service.requestcontext.parser.ParameterParser;

public interface TurbineRunData {
    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    ParameterParser getParameters();

    String getTarget();

    void setTarget(String target);

    boolean isRedirected();

    void setRedirectLocation(String location);
}
