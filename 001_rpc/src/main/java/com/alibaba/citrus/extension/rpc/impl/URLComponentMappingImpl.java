/*
 * Maps request URLs to annotated service methods using Ant-style path patterns. registerComponent
 * builds each pattern from the namespace, one or more service names and each @ResourceMapping
 * path, then stores a WebResourceComponent under it. For every path with {var} placeholders, it
 * also stores a "**" wildcard variant and remembers which template that variant came from.
 * findServiceComponent matches the request URL against every key, picks the first one after
 * sorting with the matcher's comparator, and puts the path variables and the chosen pattern into a
 * DefaultRPCRequestContext. Lookups and registrations share the two maps and apply the same
 * camel-case flag.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.WebResource;
import com.alibaba.citrus.extension.rpc.util.AntPathMatcher;
import com.alibaba.citrus.extension.rpc.util.PathMatcher;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.citrus.webx.WebxComponent;
import com.alibaba.citrus.webx.WebxComponents;
import com.alibaba.nonda.databind.DatabindService;
import com.alibaba.nonda.validation.ValidateService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * URL式服务组件解析.
 * 
 */
public class URLComponentMappingImpl implements ServiceComponentMapping {

    final static Logger                                         logger               = LoggerFactory
                                                                                         .getLogger(URLComponentMappingImpl.class);

    @Autowired
    private WebxComponents                                      components;

    @Autowired
    private ValidateService                                     rpcValidateService;

    @Autowired
    private DatabindService                                     rpcDatabindService;

    /**
     * Keys are full paths such as "/user/list" or "/user/{id}", plus "**" variants. With
     * useCamelCaseURL on, keys are stored camel-cased.
     */
    private Map<String, ServiceComponentMapping.ServiceComponent> serviceComponents    = new HashMap<String, ServiceComponentMapping.ServiceComponent>();

    private Map<String, String>                                 relationURLPatterns  = new HashMap<String, String>();

    private PathMatcher                                         pathMatcher          = new AntPathMatcher();

    private String                                              namespace;

    /**
     * Must have the same value during registration and lookup, or stored keys and request paths
     * will differ in form.
     */
    private boolean                                             useCamelCaseURL      = true;

    /**
     * Defaults to Integer.MIN_VALUE unless setOrder changes it.
     */
    private int                                                 order                = Integer.MIN_VALUE;

    @Override
    public ServiceComponentMapping.ServiceComponent findServiceComponent(RPCRequestContext requestContext) {
        String requestURL = requestContext.getUrl();

        // Camel-casing here mirrors registerComponent, so request paths and registered keys take
        // the same form.
        String urlPath = useCamelCaseURL ? StringUtil.toCamelCase(requestURL) : requestURL;

        ServiceComponentMapping.ServiceComponent serviceComponent = null;

        List<String> matchingPatterns = new ArrayList<String>();
        // Every registered key is tested, so the cost grows with the number of registered paths.
        for (String registeredPattern : this.serviceComponents.keySet()) {
            if (pathMatcher.match(registeredPattern, urlPath)) {
                matchingPatterns.add(registeredPattern);
            }
        }

        String bestPatternMatch = null;
        // The comparator is built for this URL. The first entry after sorting is taken as the best
        // match, and the debug log shows the whole sorted list.
        Comparator<String> patternComparator = pathMatcher.getPatternComparator(urlPath);
        if (!matchingPatterns.isEmpty()) {
            Collections.sort(matchingPatterns, patternComparator);
            if (logger.isDebugEnabled()) {
                logger.debug("Matching patterns for request [" + urlPath + "] are " + matchingPatterns);
            }
            bestPatternMatch = matchingPatterns.get(0);
        }

        if (bestPatternMatch != null) {
            serviceComponent = this.serviceComponents.get(bestPatternMatch);
            if (serviceComponent == null) {
                return null;
            }

            // LinkedHashMap keeps the extraction order. Variables from the related template are
            // added second, so they overwrite any of the same name taken from the wildcard key.
            Map<String, String> uriTemplateVariables = new LinkedHashMap<String, String>();
            uriTemplateVariables.putAll(pathMatcher.extractUriTemplateVariables(bestPatternMatch, urlPath));

            // A "**" pattern registered for a URL template relates to that template, so the
            // template's variables are extracted and the template is kept as the URL pattern.
            String relationPattern = this.relationURLPatterns.get(bestPatternMatch);
            if (relationPattern != null) {
                uriTemplateVariables.putAll(pathMatcher.extractUriTemplateVariables(relationPattern, urlPath));
            }
            if (logger.isDebugEnabled()) {
                logger.debug("URI Template variables for request [" + urlPath + "] are " + uriTemplateVariables);
            }

            if (requestContext instanceof DefaultRPCRequestContext) {
                DefaultRPCRequestContext context = (DefaultRPCRequestContext) requestContext;
                context.addPathParameters(uriTemplateVariables);
                // When a "**" variant matched, the original template is recorded as the pattern
                // rather than the wildcard key.
                context.setUrlPattern(relationPattern != null ? relationPattern : bestPatternMatch);
            }
        }

        // Null when no key matches the URL.
        return serviceComponent;
    }

    /**
     * Each annotated method is registered under every combination of service name and path piece,
     * so two names and two paths give four keys. Registering the same key again replaces the
     * earlier component.
     */
    public void registerComponent(Object... beans) {
        for (Object bean : beans) {
            Class<?> clazz = AopUtils.getTargetClass(bean);

            String[] serviceNames = getServiceNamesFromBean(clazz);

            Method[] methods = clazz.getMethods();

            for (Method method : methods) {
                ResourceMapping annotation = method.getAnnotation(ResourceMapping.class);
                if (annotation != null) {
                    for (String serviceName : serviceNames) {
                        // The value is split on commas without trimming, so "a, b" yields "a" and
                        // " b".
                        String pathStr = StringUtil.trimToNull(annotation.value());
                        String[] paths = null;
                        if (pathStr != null) {
                            paths = pathStr.split(",");
                        }

                        // A missing value falls back to the method name, and so does a value of
                        // only commas: "," splits into an empty array.
                        if (paths == null || paths.length <= 0) {
                            paths = new String[1];
                            paths[0] = method.getName();
                        }

                        for (String path : paths) {
                            // An empty piece, as in "a,,b" or ",a", names no path.
                            if (path.length() == 0) {
                                continue;
                            }

                            WebxComponent defaultComponent = components.getDefaultComponent();

                            // The namespace is only prefixed when it has text and is not the name
                            // of the default Webx component. A namespace equal to that name
                            // produces the same keys as having no namespace.
                            boolean isNotDefaultComponent = defaultComponent == null
                                                            || !defaultComponent.getName().equals(namespace);

                            if (StringUtils.hasText(namespace) && isNotDefaultComponent) {
                                // A leading '/' is not doubled. With namespace "admin" and service
                                // "user", both "list" and "/list" become "/admin/user/list".
                                // Without a namespace prefix, both become "/user/list".
                                if (path.charAt(0) == '/') {
                                    path = String.format("/%s/%s%s", namespace, serviceName, path);
                                } else {
                                    path = String.format("/%s/%s/%s", namespace, serviceName, path);
                                }
                            } else {
                                if (path.charAt(0) == '/') {
                                    path = String.format("/%s%s", serviceName, path);
                                } else {
                                    path = String.format("/%s/%s", serviceName, path);
                                }
                            }

                            String realPath = useCamelCaseURL ? StringUtil.toCamelCase(path) : path;

                            WebResourceComponent resourceComponent = new WebResourceComponent(rpcValidateService,
                                                                                              rpcDatabindService, bean,
                                                                                              method);

                            serviceComponents.put(realPath, resourceComponent);

                            if (path.indexOf("{") != -1) {
                                // 注册可变参数的url模板
                                char[] chars = path.toCharArray();
                                StringBuilder stb = new StringBuilder();
                                boolean start = false;
                                for (int i = 0; i < chars.length; i++) {
                                    char c = chars[i];
                                    if (c == '{') {
                                        start = true;
                                        stb.append("**");
                                    }
                                    if (!start) {
                                        stb.append(c);
                                    }

                                    if (c == '}') {
                                        start = false;
                                    }
                                }
                                String extPath = stb.toString();

                                String extRealPath = useCamelCaseURL ? StringUtil.toCamelCase(extPath) : extPath;

                                // The wildcard key gets its own component instance. The relation
                                // map lets lookup recover the template's variables and its
                                // pattern.
                                WebResourceComponent rc = new WebResourceComponent(rpcValidateService,
                                                                                   rpcDatabindService, bean, method);
                                serviceComponents.put(extRealPath, rc);

                                relationURLPatterns.put(extRealPath, realPath);
                            }
                        }
                    }
                }
            }
        }
    }

    private String[] getServiceNamesFromBean(Class<? extends Object> clazz) {
        String[] names = null;

        WebResource annotation = clazz.getAnnotation(WebResource.class);

        if (annotation != null) {
            String nameStr = StringUtil.trimToNull(annotation.value());
            if (nameStr != null) {
                names = nameStr.split(",");
            }
        }

        if (names == null || names.length <= 0) {
            String classSimpleName = clazz.getSimpleName();

            names = new String[1];
            names[0] = Character.toLowerCase(classSimpleName.charAt(0)) + classSimpleName.substring(1);
        }

        return names;
    }

    public void setUseCamelCaseURL(boolean useCamelCaseURL) {
        this.useCamelCaseURL = useCamelCaseURL;
    }

    public void setNamespace(String namespace) {
        // Surrounding spaces are trimmed. Passing null throws NullPointerException.
        this.namespace = namespace.trim();
    }

    public Map<String, ServiceComponentMapping.ServiceComponent> getServiceComponents() {
        // Returns the live map, so changes made by callers affect lookups.
        return serviceComponents;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
