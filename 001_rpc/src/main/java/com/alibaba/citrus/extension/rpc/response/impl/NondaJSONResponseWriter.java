/*
 * Writes the result as JSON with the nonda library straight to the servlet writer, defaulting the
 * content type to application/json. Only string values pass through the property filters. They are
 * called with no source object or real property name.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.RPCResponseContext;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.response.ResponseWriter;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.json.JSON;
import com.alibaba.nonda.json.JSONWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * JSON Writer写出操作
 */
public class NondaJSONResponseWriter implements ResponseWriter {

    public void write(RPCResponseContext responseContext, Object result) throws IOException {
        String contentType = responseContext.getResponseContentType();

        if (StringUtil.isBlank(contentType)) {
            contentType = "application/json";
        }

        HttpServletResponse response = responseContext.getResponse();

        // 设置返回类型
        response.setContentType(contentType);
        final PropertyFilter[] filters = responseContext.getPropertyFilters();
        
        // Filters run in order on each string, with each processValue result feeding the next
        // filter. The first filter that rejects the value stops the chain, but the value processed
        // so far is still written. A processValue that returns a non-String fails on the cast.
        JSON.json(result, new JSONWriter(response.getWriter()){

            @Override
            public JSONWriter valueString(String value) throws IOException {
                if(filters != null){
                   for(PropertyFilter filter : filters){
                       // acceptValue gets an empty name here, while processValue gets null for
                       // both source and name.
                       if(!filter.acceptValue(null, "", value)){
                           break;
                       }else{
                           value = (String) filter.processValue(null, null, value);
                       }
                   }
                }
                return super.valueString(value);
            }
            
        });
    }

}
