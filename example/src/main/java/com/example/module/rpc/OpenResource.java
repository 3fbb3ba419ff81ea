package com.example.module.rpc;

import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.Security;
import com.alibaba.citrus.extension.rpc.annotation.WebResource;

/**
 * Asks for the CSRF check, but lies outside the expression that the check is limited to.
 */
@WebResource("open")
public class OpenResource {
    /**
     * WebAppTest posts here with an empty body and no csrf_token and still gets "pong".
     */
    @ResourceMapping(value = "ping", method = HttpMethod.POST)
    @Security(checkCSRF = true)
    public String ping() {
        return "pong";
    }
}
