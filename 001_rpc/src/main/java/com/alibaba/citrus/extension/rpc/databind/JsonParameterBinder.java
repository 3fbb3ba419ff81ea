/*
 * Binds one method parameter by reading the request parameter named in its JsonParam annotation
 * and parsing it with fastjson into the parameter's full generic type, so element types of
 * collections are kept. The HttpServletRequest must be in the bind context, or binding fails with
 * IllegalArgumentException.
 */
package com.alibaba.citrus.extension.rpc.databind;

import com.alibaba.citrus.util.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.nonda.databind.DataBindContext;
import com.alibaba.nonda.databind.Databinder;
import com.alibaba.nonda.databind.support.DataconvertException;
import com.alibaba.nonda.reflect.ParameterMetaInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 将指定的请求参数按JSON解析为参数的类型，保留泛型的元素类型
 */
public class JsonParameterBinder implements Databinder {
    public Object bind(DataBindContext context) throws IllegalArgumentException {
        ParameterMetaInfo parameterMetaInfo = context.getParameterMetaInfo();
        JsonParam annotation = parameterMetaInfo.getAnnotation(JsonParam.class);
        HttpServletRequest request = (HttpServletRequest) context.getData(HttpServletRequest.class);
        if (request == null)
            throw new IllegalArgumentException("No httpServletRequest in context");
        // An absent parameter, or one that trims to empty, binds null without parsing.
        String json = StringUtil.trimToNull(request.getParameter(annotation.value()));
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, parameterMetaInfo.getGenericType());
        } catch (RuntimeException e) {
            // Any runtime failure from parsing, such as a type mismatch, becomes a
            // DataconvertException that names the parameter and keeps the cause.
            throw new DataconvertException(annotation.value(), String.format("'%s' is not JSON of %s",
                    annotation.value(), parameterMetaInfo.getGenericType().getTypeName()), e);
        }
    }
}
