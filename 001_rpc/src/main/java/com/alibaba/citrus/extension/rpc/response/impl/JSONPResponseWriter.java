/*
 * Wraps the JSON output in a JavaScript call to the function named by the request's callback
 * parameter. It defaults the content type to text/javascript. It reuses the parent's fastjson
 * serialization and filters for the call's argument.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.RPCResponseContext;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.security.XssUtil;
import com.alibaba.citrus.util.StringUtil;

import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * JSONP Writer写出操作
 */
public class JSONPResponseWriter extends JSONResponseWriter {

    @Override
    public void write(RPCResponseContext responseContext, Object result) throws Exception {
        PrintWriter responseWriter = responseContext.getResponse().getWriter();
        String contentType = responseContext.getResponseContentType();

        if (StringUtil.isBlank(contentType)) {
            // jquery式支持的contentType为 script
            contentType = "text/javascript";
        }

        // 设置返回类型
        responseContext.getResponse().setContentType(contentType);
        writeData(responseContext, responseWriter, result, responseContext.getPropertyFilters());
    }

    /**
     * Takes the whole response context so the callback can be read from its request. The
     * superclass writeData does the serialization.
     */
    public void writeData(RPCResponseContext responseContext, Writer responseWriter, Object result,
                          PropertyFilter[] filters) throws Exception {
        HttpServletRequest request = responseContext.getRequest();
        String callback = request.getParameter("callback");

        // A missing or blank callback falls back to onJSONPCallback. A value rejected by
        // XssUtil.isJsonpCallback gets a fixed message and no data at all.
        if (StringUtil.isBlank(callback)) {
            callback = "onJSONPCallback";
        } else if (!XssUtil.isJsonpCallback(callback)) {
            // 如果传入的是非回调方式，则可以严格确定为xss请求注入
            responseWriter.write("XSS request injection !");
            return;
        }

        // For example, callback=cb with result {"a":1} writes cb({"a":1});.
        responseWriter.write(callback);
        responseWriter.write("(");
        super.writeData(request, responseWriter, result, filters);
        responseWriter.write(");");
    }
}
