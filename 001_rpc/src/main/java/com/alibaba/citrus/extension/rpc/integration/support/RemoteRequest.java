/*
 * The wrapped base request is a dynamic proxy whose every method throws
 * UnsupportedOperationException naming the method. Only the methods overridden here work: URI, an
 * empty context path, GET, character encoding, parameters and attributes. Any other call made
 * through the wrapper reaches the proxy and fails at once rather than returning a default value.
 */
package com.alibaba.citrus.extension.rpc.integration.support;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 由远程调用信息构造的GET请求：只有URI、参数和属性，其余请求信息不可用
 */
public class RemoteRequest extends HttpServletRequestWrapper {
    /**
     * Insertion-ordered, so getParameterNames follows the order in which parameters were added.
     */
    private final Map<String, String[]> parameters        = new LinkedHashMap<String, String[]>();
    private final Map<String, Object>   attributes        = new HashMap<String, Object>();
    private String                      requestURI;
    /**
     * UTF-8 until setCharacterEncoding changes it; the value is only stored and affects no
     * decoding here.
     */
    private String                      characterEncoding = "UTF-8";

    public RemoteRequest() {
        super((HttpServletRequest) Proxy.newProxyInstance(RemoteRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    throw new UnsupportedOperationException(method.getName() + " is not supported by a remote call");
                }));
    }

    /**
     * Each value becomes a one-element array, a name added again replaces its earlier value, and a
     * null map adds nothing. Example: {id=7} gives getParameter("id") = "7" and
     * getParameterValues("id") = {"7"}.
     */
    public void addParameters(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                parameters.put(entry.getKey(), new String[] { entry.getValue() });
            }
        }
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    @Override
    public String getRequestURI() {
        return requestURI;
    }

    @Override
    public String getContextPath() {
        // Empty, so code that strips the context path from the URI strips nothing.
        return "";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        // Every stored array has exactly one element, so index 0 exists for any present name.
        return values == null ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        // Returns the stored array itself, so writing into it changes what later getters return.
        return parameters.get(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // A read-only view that still reflects later addParameters calls.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        // A null value removes the attribute, as the servlet API defines setAttribute with null to
        // act like removeAttribute.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }
}
