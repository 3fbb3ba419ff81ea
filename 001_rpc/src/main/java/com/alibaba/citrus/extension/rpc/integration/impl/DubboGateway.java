/*
 * Dispatches a remote call to a registered handler chosen from the call's URL, and returns what
 * that handler wrote as a string. invoke builds a request holding the call's parameters and URL,
 * and a response whose writer fills an in-memory buffer. It then looks up the handler by namespace
 * and runs it. register fills the namespace map that this lookup reads. When no handler matches,
 * nothing is written and the returned string is empty.
 */
package com.alibaba.citrus.extension.rpc.integration.impl;

import com.alibaba.citrus.extension.rpc.RPCServiceHandler;
import com.alibaba.citrus.extension.rpc.integration.RemoteServiceGateway;
import com.alibaba.citrus.extension.rpc.integration.support.RemoteCallInfo;
import com.alibaba.citrus.extension.rpc.integration.support.RemoteRequest;
import com.alibaba.citrus.extension.rpc.integration.support.RemoteResponse;
import com.alibaba.citrus.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于alibaba dubbo 框架 的远程服务信息集成
 */
public class DubboGateway implements RemoteServiceGateway {

    /**
     * Keyed by namespace. Registering the same namespace again replaces the earlier handler.
     */
    private Map<String, RPCServiceHandler> handlers = new HashMap<String, RPCServiceHandler>();

    public String invoke(RemoteCallInfo info) throws Exception {
        StringWriter sWriter = new StringWriter();

        RemoteRequest request = createRemoteRequest(info);
        RemoteResponse response = createRemoteResponse(sWriter);
        RPCServiceHandler handler = getRPCServiceHandler(info);
        if (handler != null) {
            handler.handleRequest(request, response);
        }

        return sWriter.toString();
    }

    @Override
    public void register(String namespace, RPCServiceHandler serviceHandler) {
        handlers.put(namespace, serviceHandler);
    }

    private RemoteRequest createRemoteRequest(RemoteCallInfo info) {
        RemoteRequest remoteRequest = new RemoteRequest();
        remoteRequest.addParameters(info.getParams());

        remoteRequest.setRequestURI(info.getUrl());

        return remoteRequest;
    }

    private RemoteResponse createRemoteResponse(StringWriter sWriter) {
        return new RemoteResponse(new PrintWriter(sWriter));
    }

    private RPCServiceHandler getRPCServiceHandler(RemoteCallInfo info) {
        // The namespace is the text between the first slash and the next one. For example,
        // "/user/get.json" gives "user".
        String namespace = StringUtil.substringBetween(info.getUrl(), "/", "/");
        return handlers.get(namespace);
    }

}
