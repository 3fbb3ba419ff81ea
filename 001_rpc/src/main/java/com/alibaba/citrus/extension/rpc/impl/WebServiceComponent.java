/*
 * Binds one method of a service object as a web service component and records a service name and a
 * method name for it, which the two getters return. The service name is the object's class simple
 * name with its first letter lowercased. When a request context is set up, the parent's setup runs
 * first; then, if the method carries ServiceMethod, the supported HTTP methods, produced types,
 * charset and response content type are set from fixed values and from the annotation.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.RPCConstants;
import com.alibaba.citrus.extension.rpc.annotation.ServiceMethod;
import com.alibaba.citrus.extension.rpc.support.ServiceInvokeInfo;
import com.alibaba.nonda.databind.DatabindService;
import com.alibaba.nonda.validation.ValidateService;

import java.lang.reflect.Method;

public class WebServiceComponent extends WebResourceComponent {
    private ServiceInvokeInfo serviceInvokeInfo = new ServiceInvokeInfo();

    public WebServiceComponent(ValidateService validateService, DatabindService databindService,
                               Object serviceInstance, Method method) {
        super(validateService, databindService, serviceInstance, method);
        // For example, an instance of class UserService gives "userService"; an anonymous class
        // has an empty simple name, so charAt(0) throws StringIndexOutOfBoundsException.
        String serviceName = Character.toLowerCase(serviceInstance.getClass().getSimpleName().charAt(0))
            + serviceInstance.getClass().getSimpleName().substring(1);
        serviceInvokeInfo.setServiceName(serviceName);
        serviceInvokeInfo.setMethodName(method.getName());
    }

    @Override
    protected void setupRequestContext(DefaultRPCRequestContext context) {
        // The parent setup runs first, so the annotation-driven settings below are applied last.
        super.setupRequestContext(context);
        ServiceMethod serviceMethod = getMethod().getAnnotation(ServiceMethod.class);
        // Methods without ServiceMethod keep only what the parent set up.
        if (serviceMethod != null) {
            context.setSupportedHttpMethods(RPCConstants.DEFAULT_METHODS);
            // Accepts any response media type, whatever the parent configured.
            context.setProduces(new String[]{"*/*"});
            context.setCharset(serviceMethod.charset());
            context.setResponseContentType(serviceMethod.responseContentType());
        }
    }

    public String getServiceName() {
        return serviceInvokeInfo.getServiceName();
    }

    public String getMethodName() {
        return serviceInvokeInfo.getMethodName();
    }
}
