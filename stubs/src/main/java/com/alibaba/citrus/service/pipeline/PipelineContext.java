/*
 * Stand-in for the host framework's pipeline: what a valve calls to run the next one.
 */
package com.alibaba.citrus.service.pipeline;

public interface PipelineContext {
    void invokeNext() throws Exception;
}
