/*
 * A request-context wrapper whose prepare step handles requests whose content type mentions
 * application/json. It reads the whole body as text and stores it as a request attribute under the
 * configured key. The body is decoded with the request's character encoding, or with UTF-8 when
 * none is set. Other content types leave the request untouched. Any failure while reading is
 * rethrown as RequestContextException.
 */
package com.alibaba.citrus.extension.rpc.integration.impl;

import com.alibaba.citrus.extension.rpc.integration.RPCParameterParser;
import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.RequestContextException;
import com.alibaba.citrus.service.requestcontext.support.AbstractRequestContextWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * 针对rpc请求中的json参数：如果请求的contentType为application/json，
 * 则读取整个请求体，并以rpcParameterKey为名存入request的属性中。
 */
public class RPCParameterParserImpl extends AbstractRequestContextWrapper implements RPCParameterParser {

    /**
     * The initializer is always replaced by the constructor argument, even a null one.
     */
    private String rpcParameterKey = "_service_stub_args";

    public RPCParameterParserImpl(RequestContext wrappedContext, String rpcParameterKey){
        super(wrappedContext);
        this.rpcParameterKey = rpcParameterKey;
    }

    public void prepare() throws RequestContextException {
        HttpServletRequest request = getRequest();

        String contentType = request.getContentType();
        String encoding = request.getCharacterEncoding();

        // A missing, empty or whitespace-only encoding falls back to UTF-8.
        if (encoding == null || encoding.trim().equals("")) {
            encoding = "UTF-8";
        }

        // The match is a case-insensitive substring test, so "application/json; charset=GBK" also
        // qualifies.
        if (contentType != null && contentType.toLowerCase().indexOf("application/json") != -1) {
            try {
                ServletInputStream inputStream = request.getInputStream();

                String body = readContentAsString(inputStream, encoding);
                request.setAttribute(rpcParameterKey, body);

                // The stream has now been read to its end, so later code must take the body from
                // the attribute rather than from the request.
                inputStream.close();
            } catch (Exception e) {
                throw new RequestContextException(e);
            }
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator. For example, a body
     * of two lines {"a":1, and "b":2} becomes {"a":1,"b":2}. The joined text is then trimmed.
     */
    private static String readContentAsString(InputStream inputStream, String encoding) throws IOException {
        // An 8 KB read buffer.
        int size = 8 * 1024;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding), size);
        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString().trim();
    }
}
