/*
 * The wrapped base response is a proxy that throws UnsupportedOperationException on every call,
 * and only the writer, buffer flushing, commit state, content type, character encoding and status
 * are overridden. Content goes to the PrintWriter given by the caller, who keeps it; the other
 * values are only stored.
 */
package com.alibaba.citrus.extension.rpc.integration.support;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 远程调用的响应：内容写入给定的PrintWriter，其余响应信息不可用
 */
public class RemoteResponse extends HttpServletResponseWrapper {
    private final PrintWriter writer;
    private String            contentType;
    private String            characterEncoding = "UTF-8";
    /**
     * Starts at 200; setStatus only records the value.
     */
    private int               status            = SC_OK;

    public RemoteResponse(PrintWriter writer) {
        super((HttpServletResponse) Proxy.newProxyInstance(RemoteResponse.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    throw new UnsupportedOperationException(method.getName() + " is not supported by a remote call");
                }));
        // The writer is used without a null check by getWriter and flushBuffer, so a non-null
        // writer is required.
        this.writer = writer;
    }

    @Override
    public PrintWriter getWriter() {
        return writer;
    }

    @Override
    public void flushBuffer() {
        writer.flush();
    }

    @Override
    public boolean isCommitted() {
        // Always reports not committed, even after content was written, so a check of isCommitted
        // never blocks later header or status changes.
        return false;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }
}
