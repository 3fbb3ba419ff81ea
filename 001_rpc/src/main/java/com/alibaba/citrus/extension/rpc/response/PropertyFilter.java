package com.alibaba.citrus.extension.rpc.response;

/** 通过打开的该特性，开发人员可以对JSON序列化的中间结构进行处理，需要处理兼容代码的地方请注意使用 */
public interface PropertyFilter {

    /**
     * Determine if this property of the <code>source</code> object should be exported.
     * 
     * @param source
     * @param name
     * @param value
     * @return
     */
    boolean acceptValue(Object source, String name, Object value);

    /**
     * 
     * @param source
     * @param name
     * @return
     */
    String processName(Object source, String name);

    /**
     * 
     * @param source
     * @param name
     * @param value
     * @return
     */
    Object processValue(Object source, String name, Object value);
}
