/*
 * Maps MIME types to response writers, registered one at a time or in bulk from configuration, and
 * looked up by exact type.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.response.ResponseWriter;
import com.alibaba.citrus.extension.rpc.response.ResponseWriterRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按mime类型注册的 Response Writer
 */
public class ResponseWriterRegistryImpl implements ResponseWriterRegistry {
    private final Map<String, ResponseWriter> writers = new ConcurrentHashMap<String, ResponseWriter>();

    /**
     * Replaces any writer already under the same type and returns this registry so calls can be
     * chained; the ConcurrentHashMap rejects a null type or writer.
     */
    public ResponseWriterRegistry registResponseWriter(String mimeType, ResponseWriter writer) {
        writers.put(mimeType, writer);
        return this;
    }

    public ResponseWriter getResponseWriter(String mimeType) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return mimeType == null ? null : writers.get(mimeType);
    }

    /**
     * 由配置注册：mime类型到writer
     */
    public void setResponseWriters(Map<String, ResponseWriter> responseWriters) {
        writers.putAll(responseWriters);
    }
}
