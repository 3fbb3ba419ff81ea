/*
 * Routes requests that carry a numeric code in their URL to reflected service methods.
 * registerComponent scans each bean's public methods for @ServiceMethod and stores one
 * WebServiceComponent per method, keyed by the absolute hash of "serviceName:methodName". It also
 * lists those methods under "namespace:serviceName" for getMethods. findServiceComponent takes the
 * last URI segment, has dynamicURLParser turn it into an integer, and looks that integer up in the
 * same map. setNamespace has to run before registerComponent, because the namespace is built into
 * the method-list keys and the URL patterns.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.DynamicURLParser;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.StubServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.annotation.ServiceMethod;
import com.alibaba.citrus.extension.rpc.annotation.WebService;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.databind.DatabindService;
import com.alibaba.nonda.validation.ValidateService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class StubComponentMappingImpl implements StubServiceComponentMapping {

    final static Logger                                         logger               = LoggerFactory
                                                                                         .getLogger(StubComponentMappingImpl.class);

    @Autowired
    private ValidateService                                     rpcValidateService;

    @Autowired
    private DatabindService                                     rpcDatabindService;

    /**
     * The key leaves out the namespace. If two registrations produce the same key, from overloads
     * or from a hash collision, the later put replaces the earlier component.
     */
    private Map<Integer, ServiceComponentMapping.ServiceComponent> serviceComponents    = new HashMap<Integer, ServiceComponentMapping.ServiceComponent>();

    /**
     * This map is static, so every instance shares it. Keys carry the namespace so that instances
     * with different namespaces keep separate lists.
     */
    private static Map<String, List<Method>>                    serviceMethodMapping = new HashMap<String, List<Method>>();

    private String                                              namespace;

    @Autowired
    private DynamicURLParser                                    dynamicURLParser;

    private String                                              urlExtension         = "rpc";

    private int                                                 order                = Integer.MAX_VALUE;

    @Override
    public ServiceComponentMapping.ServiceComponent findServiceComponent(RPCRequestContext requestContext) {
        String requestURI = requestContext.getRequest().getRequestURI();

        // For example, "/api/x7f3.json" is cut to "x7f3" before decoding. A match needs the
        // decoded integer to equal a key built in registerComponent.
        Integer invokeInfoCode = dynamicURLParser.decodeDynamicURL(getEncoderURI(requestURI));

        if (invokeInfoCode == null) {
            return null;
        }

        WebServiceComponent webServiceComponent = (WebServiceComponent) serviceComponents.get(invokeInfoCode);

        // A code that no registered method has gives null as well.
        if (webServiceComponent == null) {
            return null;
        }

        // Only DefaultRPCRequestContext gets the pattern, in the form
        // "namespace:serviceName:methodName". Other context types are returned the component
        // unchanged.
        if (requestContext instanceof DefaultRPCRequestContext) {
            DefaultRPCRequestContext context = (DefaultRPCRequestContext) requestContext;
            context.setUrlPattern(namespace + ":" + webServiceComponent.getServiceName() + ":"
                                  + webServiceComponent.getMethodName());
        }

        return webServiceComponent;
    }

    public void registerComponent(Object... beans) {
        for (Object bean : beans) {
            Class<?> clazz = AopUtils.getTargetClass(bean);

            String serviceName = getServiceNameFromBean(clazz);

            Method[] methods = clazz.getMethods();

            // Registering the same service name again starts a fresh list, so methods listed by an
            // earlier bean with that name are dropped from getMethods.
            serviceMethodMapping.put(namespace + ":" + serviceName, new ArrayList<Method>());

            for (Method method : methods) {

                ServiceMethod annotation = method.getAnnotation(ServiceMethod.class);

                if (annotation != null) {
                    // For example, service "orderService" and method "list" give
                    // Math.abs("orderService:list".hashCode()). Overloads share a name, so the one
                    // visited last in getMethods order wins.
                    int serviceInfoHashCode = Math.abs((serviceName + ":" + method.getName()).hashCode());

                    serviceComponents.put(serviceInfoHashCode, new WebServiceComponent(rpcValidateService,
                                                                                       rpcDatabindService, bean, method));

                    serviceMethodMapping.get(namespace + ":" + serviceName).add(method);
                }
            }
        }
    }

    private String getServiceNameFromBean(Class<? extends Object> clazz) {
        String name = null;

        WebService annotation = clazz.getAnnotation(WebService.class);

        if (annotation != null) {
            name = StringUtil.trimToNull(annotation.value());
        }

        if (name == null) {
            String classSimpleName = clazz.getSimpleName();

            name = Character.toLowerCase(classSimpleName.charAt(0)) + classSimpleName.substring(1);
        }

        return name;
    }

    public Map<Integer, ServiceComponentMapping.ServiceComponent> getServiceComponents() {
        return serviceComponents;
    }

    public void setUrlExtension(String urlExtension) {
        this.urlExtension = urlExtension;
    }

    @Override
    public List<Method> getMethods(String serviceName) {
        // The argument must be the combined "namespace:serviceName" key used by registerComponent.
        // An unknown key yields null.
        return serviceMethodMapping.get(serviceName);
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getUrlExtension() {
        return urlExtension;
    }

    private String getEncoderURI(String uri) {
        // Takes the text after the last '/' and keeps only the part before its first '.', so
        // "/a/b/code.v2.json" gives "code".
        return StringUtil.substringBefore(StringUtil.substringAfterLast(uri, "/"), ".");
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getOrder() {
        return order;
    }
}
