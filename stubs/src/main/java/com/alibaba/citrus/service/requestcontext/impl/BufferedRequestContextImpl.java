/*
 * Stand-in for the host framework's buffered request context, the innermost one: the response
 * is kept in a buffer until commit(), and popCharBuffer() takes out what was written so far.
 */
package com.alibaba.citrus.service.requestcontext.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.RequestContextException;
import com.alibaba.citrus.service.requestcontext.buffered.BufferedRequestContext;

public class BufferedRequestContextImpl implements BufferedRequestContext {
    private final HttpServletRequest    request;
    private final HttpServletResponse   originalResponse;
    private final HttpServletResponse   response;
    private final ByteArrayOutputStream bytes  = new ByteArrayOutputStream();
    private StringWriter                chars  = new StringWriter();
    private final PrintWriter           writer = new PrintWriter(new Writer());

    public BufferedRequestContextImpl(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.originalResponse = response;
        this.response = new HttpServletResponseWrapper(response) {
            @Override
            public PrintWriter getWriter() {
                return writer;
            }

            // Usable alongside getWriter, unlike the servlet API, where the second of the two
            // throws IllegalStateException.
            @Override
            public ServletOutputStream getOutputStream() {
                return new ServletOutputStream() {
                    public void write(int b) {
                        bytes.write(b);
                    }

                    public boolean isReady() {
                        return true;
                    }

                    public void setWriteListener(WriteListener listener) {
                    }
                };
            }

            // Does nothing, unlike the servlet API, where flushBuffer writes the buffer out and
            // commits the response; here output leaves only through commit().
            @Override
            public void flushBuffer() {
            }

            @Override
            public void resetBuffer() {
                popCharBuffer();
                bytes.reset();
            }
        };
    }

    /**
     * Null here, as this stub wraps the servlet objects; the framework's buffered context wraps
     * another request context.
     */
    public RequestContext getWrappedRequestContext() {
        return null;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void prepare() throws RequestContextException {
    }

    public synchronized String popCharBuffer() {
        writer.flush();
        String text = chars.toString();
        chars = new StringWriter();
        return text;
    }

    /**
     * Writes what is buffered to the real response.
     */
    public void commit() throws IOException {
        String text = popCharBuffer();
        if (text.length() > 0) {
            originalResponse.getWriter().write(text);
        }
        if (bytes.size() > 0) {
            bytes.writeTo(originalResponse.getOutputStream());
        }
        originalResponse.flushBuffer();
    }

    /**
     * Writes into the current character buffer.
     */
    private class Writer extends java.io.Writer {
        public void write(char[] buf, int off, int len) {
            chars.write(buf, off, len);
        }

        public void flush() {
        }

        public void close() {
        }
    }
}
