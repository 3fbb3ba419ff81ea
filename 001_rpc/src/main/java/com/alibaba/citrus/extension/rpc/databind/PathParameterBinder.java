/*
 * Binds a method parameter from the path variables that URL matching stored in the
 * RPCRequestContext, which must be in the bind context. The string is converted to the parameter's
 * declared raw type by the bind context.
 */
package com.alibaba.citrus.extension.rpc.databind;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.databind.DataBindContext;
import com.alibaba.nonda.databind.Databinder;
import com.alibaba.nonda.reflect.ParameterMetaInfo;

/**
 * 绑定URL模板中的路径变量，没有时取其缺省值
 */
public class PathParameterBinder implements Databinder {
    public Object bind(DataBindContext context) throws IllegalArgumentException {
        ParameterMetaInfo parameterMetaInfo = context.getParameterMetaInfo();
        PathParam annotation = parameterMetaInfo.getAnnotation(PathParam.class);
        RPCRequestContext requestContext = (RPCRequestContext) context.getData(RPCRequestContext.class);
        if (requestContext == null)
            throw new IllegalArgumentException("No RPCRequestContext in context");
        // Example: a path variable matched as ' 42 ' binds '42'. A missing or blank variable falls
        // back to the trimmed defaultValue, and a blank default leaves null for conversion.
        String value = StringUtil.trimToNull(requestContext.getPathParameters().get(annotation.name()));
        if (value == null) {
            value = StringUtil.trimToNull(annotation.defaultValue());
        }
        return context.convertDataIfNecessary(value, parameterMetaInfo.getParameterType(), annotation.name());
    }
}
