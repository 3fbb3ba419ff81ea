/*
 * Stand-in for the RPC framework's URL: the parts of protocol://host:port/path?key=value&...
 * that the Consul registry reads.
 */
package com.alibaba.dubbo.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class URL implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String              protocol;
    private final String              host;
    private final int                 port;
    private final String              path;
    private final Map<String, String> parameters;

    public URL(String protocol, String host, int port, String path, Map<String, String> parameters) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.path = path;
        // A null parameters map throws here, while the library's URL takes it as an empty map.
        this.parameters = Collections.unmodifiableMap(new LinkedHashMap<String, String>(parameters));
    }

    /**
     * Parses protocol://host:port/path?key=value&...; the port is 0 when not given.
     */
    public static URL valueOf(String url) {
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("url == null");
        }
        String rest = url.trim();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        int i = rest.indexOf('?');
        if (i >= 0) {
            for (String pair : rest.substring(i + 1).split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int j = pair.indexOf('=');
                parameters.put(j < 0 ? pair : pair.substring(0, j), j < 0 ? pair : pair.substring(j + 1));
            }
            rest = rest.substring(0, i);
        }
        i = rest.indexOf("://");
        if (i <= 0) {
            throw new IllegalArgumentException("url missing protocol: \"" + url + "\"");
        }
        String protocol = rest.substring(0, i);
        rest = rest.substring(i + 3);
        String path = null;
        i = rest.indexOf('/');
        if (i >= 0) {
            path = rest.substring(i + 1);
            rest = rest.substring(0, i);
        }
        // User info is not split off here, so "user:pw@host:9090" gives host "user" and a
        // NumberFormatException on "pw@host:9090"; the library's URL.valueOf reads a user name and
        // password before the '@' first.
        int port = 0;
        i = rest.lastIndexOf(':');
        if (i >= 0) {
            port = Integer.parseInt(rest.substring(i + 1));
            rest = rest.substring(0, i);
        }
        return new URL(protocol, rest, port, path, parameters);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAddress() {
        return port <= 0 ? host : host + ":" + port;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * The interface parameter, else the path.
     */
    public String getServiceInterface() {
        String serviceInterface = getParameter("interface");
        return serviceInterface == null ? path : serviceInterface;
    }

    public String toFullString() {
        StringBuilder buf = new StringBuilder(protocol).append("://").append(getAddress());
        if (path != null) {
            buf.append('/').append(path);
        }
        String separator = "?";
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            buf.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = "&";
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        return toFullString();
    }

    /**
     * Two URLs are equal here only when their full strings match, so the same parameters added in
     * another order make them unequal; the library's URL compares the parameter maps themselves.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof URL && toFullString().equals(((URL) obj).toFullString());
    }

    @Override
    public int hashCode() {
        return toFullString().hashCode();
    }
}
