/*
 * Stand-in for the host framework: run data with its stack of template contexts.
 */
package com.alibaba.citrus.turbine;

public interface TurbineRunDataInternal extends TurbineRunData {
    /**
     * The current context: the one last pushed, else the request's own.
     */
    Context getContext();

    void pushContext(Context context);

    Context popContext();
}
