/*
 * Stand-in for the host framework's pipeline: runs its valves in order, each going on with
 * PipelineContext.invokeNext(); after the last one it hands on to the enclosing pipeline, if any.
 */
package com.alibaba.citrus.service.pipeline.impl;

import com.alibaba.citrus.service.pipeline.PipelineContext;
import com.alibaba.citrus.service.pipeline.Valve;

public class PipelineImpl {
    private Valve[] valves = new Valve[0];

    public void setValves(Valve[] valves) {
        this.valves = valves;
    }

    public void invoke() throws Exception {
        invoke(null);
    }

    public void invoke(final PipelineContext enclosing) throws Exception {
        new PipelineContext() {
            private int index;

            public void invokeNext() throws Exception {
                if (index < valves.length) {
                    valves[index++].invoke(this);
                } else if (enclosing != null) {
                    enclosing.invokeNext();
                }
            }
        }.invokeNext();
    }
}
