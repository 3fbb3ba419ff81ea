/*
 * Mutable holder of a service name and a method name, set through its setters; each stays null
 * until set.
 */
package com.alibaba.citrus.extension.rpc.support;

/**
 * 服务调用信息：服务名和方法名
 */
public class ServiceInvokeInfo {
    private String serviceName;
    private String methodName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
