/*
 * Stand-in for the host framework's pipeline condition: runs its valves only when the request
 * target ends with the extension, then goes on.
 */
package com.alibaba.citrus.service.pipeline.impl;

import com.alibaba.citrus.service.pipeline.PipelineContext;
import com.alibaba.citrus.service.pipeline.Valve;
import com.alibaba.citrus.turbine.TurbineRunData;
import com.alibaba.citrus.turbine.util.TurbineUtil;
import com.alibaba.citrus.webx.context.WebxApplicationContext;

public class IfTargetExtensionValve implements Valve {
    private final PipelineImpl valves = new PipelineImpl();
    private String             extension;

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setValves(Valve[] valves) {
        this.valves.setValves(valves);
    }

    public void invoke(PipelineContext pipelineContext) throws Exception {
        TurbineRunData rundata = TurbineUtil.getTurbineRunData(WebxApplicationContext.getCurrentRequestContext()
                .getRequest());
        if (rundata.getTarget().endsWith("." + extension)) {
            valves.invoke(pipelineContext);
        } else {
            pipelineContext.invokeNext();
        }
    }
}
