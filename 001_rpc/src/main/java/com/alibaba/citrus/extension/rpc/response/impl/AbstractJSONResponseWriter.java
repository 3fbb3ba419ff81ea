/*
 * Serializes a result to JSON with fastjson and writes it to the servlet response. The context's
 * PropertyFilter chain is applied through fastjson's property, name and value filter hooks. write
 * sets the content type, using application/json when none is given, and hands the response writer
 * to writeData. Subclasses also call writeData directly with other writers. Subclasses supply a
 * configured SerializeWriter. The JSON is built in that buffer first and copied to the target
 * writer only after serialization finishes.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.RPCResponseContext;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.response.ResponseWriter;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * JSON转换写出抽象类
 */
public abstract class AbstractJSONResponseWriter implements ResponseWriter {

    public void write(RPCResponseContext responseContext, Object result) throws Exception {
        PrintWriter responseWriter = responseContext.getResponse().getWriter();
        String contentType = responseContext.getResponseContentType();

        if (StringUtil.isBlank(contentType)) {
            contentType = "application/json";
        }

        // 设置返回类型
        responseContext.getResponse().setContentType(contentType);
        writeData(responseContext.getRequest(), responseWriter, result, responseContext.getPropertyFilters());
    }

    public void writeData(HttpServletRequest request, Writer responseWriter, Object result,
                          final PropertyFilter[] filters) throws Exception {
        // A property is dropped as soon as any filter rejects it. With a null filter array every
        // property is kept.
        final com.alibaba.fastjson.serializer.PropertyFilter filter = new com.alibaba.fastjson.serializer.PropertyFilter() {

            @Override
            public boolean apply(Object source, String name, Object value) {
                boolean accept = true;

                if (filters != null) {
                    for (com.alibaba.citrus.extension.rpc.response.PropertyFilter filter : filters) {
                        if (!filter.acceptValue(source, name, value)) {
                            accept = false;
                            break;
                        }
                    }
                }

                return accept;
            }
        };

        // Each filter receives the name returned by the previous one, so filters compose in array
        // order. For example, a filter that prefixes "x_" followed by one that upper-cases turns
        // "name" into "x_name" and then "X_NAME".
        final NameFilter nameFilter = new NameFilter() {

            // 序列化名字输出
            @Override
            public String process(Object source, String name, Object value) {
                if (filters != null) {

                    for (com.alibaba.citrus.extension.rpc.response.PropertyFilter filter : filters) {
                        name = filter.processName(source, name);
                    }
                }

                return name;
            }

        };

        // Values are chained the same way, each filter receiving the previous filter's output.
        // Trim2NullPropertyFilter, for example, turns "  a " into "a".
        final ValueFilter valueFilter = new ValueFilter() {
            @Override
            public Object process(Object source, String name, Object value) {

                if (filters != null) {
                    for (com.alibaba.citrus.extension.rpc.response.PropertyFilter filter : filters) {
                        value = filter.processValue(source, name, value);
                    }
                }

                return value;
            }
        };

        // Each call asks the subclass for its writer, which decides the serializer features
        // applied.
        SerializeWriter writer = getSerializeWriter();

        JSONSerializer serializer = new JSONSerializer(writer);
        serializer.getPropertyFilters().add(filter);
        serializer.getNameFilters().add(nameFilter);
        serializer.getValueFilters().add(valueFilter);

        serializer.write(result);
        // The buffered JSON is copied only here, so nothing reaches the target writer if
        // serializer.write throws.
        writer.writeTo(responseWriter);
    }

    /**
     * 获取序列化Writer，提供给子类的可扩展性
     * 
     * @return
     */
    protected abstract SerializeWriter getSerializeWriter();

}
