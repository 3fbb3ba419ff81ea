/*
 * Stand-in for the host framework: finds the run data the host put on the request.
 */
package com.alibaba.citrus.turbine.util;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.citrus.turbine.TurbineRunData;

public class TurbineUtil {
    public static final String RUNDATA_KEY = "_webx_rundata_";

    public static TurbineRunData getTurbineRunData(HttpServletRequest request) {
        return (TurbineRunData) request.getAttribute(RUNDATA_KEY);
    }
}
