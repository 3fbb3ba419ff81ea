/*
 * Supplies the binders for RPC parameters: by type, ErrorContext parameters get an
 * ErrorContextBinder; by annotation, @PathParam, @File and @JsonParam each map to their own
 * binder. Every call builds new maps and new binder instances.
 */
package com.alibaba.citrus.extension.rpc.databind;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.nonda.databind.DataBinderFactory;
import com.alibaba.nonda.databind.Databinder;

import java.util.HashMap;
import java.util.Map;

public class RPCDatabinderFactory implements DataBinderFactory {

    public Map<Class<?>, Databinder> getBinder4Type() {
        Map<Class<?>, Databinder> result = new HashMap<Class<?>, Databinder>();
        result.put(ErrorContext.class, new ErrorContextBinder());
        return result;
    }

    public Map<Class<?>, Databinder> getBinder4Annotation() {
        Map<Class<?>, Databinder> result = new HashMap<Class<?>, Databinder>();
        result.put(PathParam.class, new PathParameterBinder());
        result.put(File.class, new FileBinder());
        result.put(JsonParam.class, new JsonParameterBinder());
        return result;
    }

}
