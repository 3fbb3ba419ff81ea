/*
 * Stand-in for the host framework's pipeline valve.
 */
package com.alibaba.citrus.service.pipeline;

public interface Valve {
    void invoke(PipelineContext pipelineContext) throws Exception;
}
