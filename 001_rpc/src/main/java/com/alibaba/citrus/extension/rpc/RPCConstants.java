package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;

/**
 * RPC常量
 */
public class RPCConstants {
    /** 默认支持的 HTTP 方法，与 ResourceMapping 的默认值一致 */
    public static final HttpMethod[] DEFAULT_METHODS = { HttpMethod.GET, HttpMethod.POST, HttpMethod.PUT,
            HttpMethod.DELETE };
}
