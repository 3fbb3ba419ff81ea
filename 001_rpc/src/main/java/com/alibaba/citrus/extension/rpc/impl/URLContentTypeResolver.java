/*
 * Picks a response content type from the extension at the end of the request URI. The constructor
 * fills a table of four defaults, and setSuffixMapping can add entries or override them. The order
 * value is exposed through getOrder.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.ContentTypeResolver;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class URLContentTypeResolver implements ContentTypeResolver {

    private Map<String, String> suffixMapping = new HashMap<String, String>();

    private int                 order         = Integer.MIN_VALUE;

    public URLContentTypeResolver() {
        suffixMapping.put("json", "application/json");
        suffixMapping.put("jsonp", "text/javascript");
        suffixMapping.put("xml", "application/xml");
        suffixMapping.put("xhtml", "text/html");
    }

    public String resolve(HttpServletRequest request) {
        String uri = request.getRequestURI();

        // The text after the last '.' anywhere in the URI is used. "/a/list.JSON" gives "json" and
        // then "application/json". "/v1.0/list" gives "0/list", which has no entry, so the result
        // is null.
        int index = uri.lastIndexOf(".");

        String suffix = null;

        if (index != -1) {
            suffix = uri.substring(index + 1).trim().toLowerCase();
        }
        // A URI without a dot passes a null suffix, and the lookup yields null.
        return suffixMapping.get(suffix);
    }

    public void setSuffixMapping(Map<String, String> suffixMapping) {
        // Given entries are merged into the defaults and replace any with the same suffix. A null
        // map leaves the table unchanged.
        if (suffixMapping != null) {
            this.suffixMapping.putAll(suffixMapping);
        }
    }

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
