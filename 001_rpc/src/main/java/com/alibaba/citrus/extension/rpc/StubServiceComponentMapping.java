package com.alibaba.citrus.extension.rpc;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <code>服务调用请求映射</code>
 * </p>
 * 
 * 直接映射调用Java Method
 * 
 * 
 */
public interface StubServiceComponentMapping extends ServiceComponentMapping {

    /**
     * 获取组件集合
     * 
     * @return
     */
    public Map<Integer, ServiceComponent> getServiceComponents();

    /**
     * 根据方法名字，获取相同方法名字的所有JavaMethod
     * 
     * @param methodName
     * @return
     */
    public List<Method> getMethods(String methodName);

    /**
     * 获取名字空间 -- b2b.component.mtopManager.trade
     * 
     * @return
     */
    public String getNamespace();

    /**
     * URL扩展名字
     * 
     * @return
     */
    public String getUrlExtension();

}
