/*
 * Serializable description of one remote call: a target URL plus single-valued string parameters;
 * params starts as an empty HashMap, but setParams can replace it with any map, including null.
 */
package com.alibaba.citrus.extension.rpc.integration.support;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 远程调用信息：调用的URL和请求参数
 */
public class RemoteCallInfo implements Serializable {
    private static final long   serialVersionUID = 1L;

    private String              url;
    private Map<String, String> params           = new HashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
