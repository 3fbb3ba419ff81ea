/*
 * Maps MIME types to response writers. Registration returns the registry, so calls can be chained.
 */
package com.alibaba.citrus.extension.rpc.response;

/**
 * Response Writer 注册对象
 */
public interface ResponseWriterRegistry {

	ResponseWriterRegistry registResponseWriter(String mimeType, ResponseWriter writer);

	ResponseWriter getResponseWriter(String mimeType);

}
