/*
 * Binds a parameter annotated with @File to uploaded file items taken from the Turbine run data of
 * the current request. A single parameter gets the one item stored under the annotation's name. An
 * array or Collection parameter gets every item under that name, each converted to the element
 * type. A missing request context, a blank name or absent run data raise an error before any item
 * is read.
 */
package com.alibaba.citrus.extension.rpc.databind;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.turbine.TurbineRunData;
import com.alibaba.citrus.turbine.util.TurbineUtil;
import com.alibaba.citrus.util.Assert;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.databind.DataBindContext;
import com.alibaba.nonda.databind.Databinder;
import com.alibaba.nonda.reflect.ParameterMetaInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * 文件绑定类
 * 
 */
public class FileBinder implements Databinder {
    public Object bind(DataBindContext context) throws IllegalArgumentException {
        ParameterMetaInfo parameterMetaInfo = context.getParameterMetaInfo();
        File annotation = parameterMetaInfo.getAnnotation(File.class);
        RPCRequestContext requestContext = (RPCRequestContext) context.getData(RPCRequestContext.class);
        if (requestContext == null)
            throw new IllegalArgumentException("No RPCRequestContext in context");
        Class<?> parameterType = parameterMetaInfo.getParameterType();
        Class<?> componentType = parameterMetaInfo.getComponentType();
        // A name that trims to null, such as @File(" "), fails this assertion.
        String name = StringUtil.trimToNull(annotation.value());
        Assert.assertNotNull(name, "parameter value is empty for @File");
        TurbineRunData rundata = TurbineUtil.getTurbineRunData(requestContext.getRequest());
        if (rundata == null) {
            throw new IllegalArgumentException("No rundata found in current rquest context");
        }
        boolean isArray = parameterType.isArray();
        // Any Collection type takes this branch, and the value bound to it is an ArrayList.
        if (isArray || Collection.class.isAssignableFrom(parameterType)) {
            Object fileItem = null;
            // The element type must be FileItem or a subtype; otherwise a RuntimeException names
            // the parameter.
            if (!FileItem.class.isAssignableFrom(componentType)) {
                throw new RuntimeException(
                        String.format(
                                "invalid type assigned for parameter '%s',it's must be type of 'org.apache.commons.fileupload.FileItem'",
                                name));
            }
            Object[] fileItems = rundata.getParameters().getFileItems(name);
            // When no items exist under the name, the parameter is bound to null, not to an empty
            // array or list.
            if (fileItems == null)
                return null;
            List<Object> list = new ArrayList<Object>();
            // Both containers are built but only one is filled; for example, three items bound to
            // a FileItem[] fill slots 0 to 2 and leave the list empty.
            Object array = Array.newInstance(componentType, fileItems.length);
            for (int i = 0; i < fileItems.length; i++) {
                fileItem = context.convertDataIfNecessary(fileItems[i], componentType);
                if (isArray) {
                    Array.set(array, i, fileItem);
                } else {
                    list.add(fileItem);
                }
            }
            return isArray ? array : list;
        } else {
            return rundata.getParameters().getFileItem(name);
        }
    }
}
