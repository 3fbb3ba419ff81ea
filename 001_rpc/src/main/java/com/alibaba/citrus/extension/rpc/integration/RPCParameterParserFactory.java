/*
 * Plugs RPC parameter parsing into the request-context chain by wrapping each request's context in
 * an RPCParameterParserImpl. That wrapper receives the name of the request parameter that carries
 * the JSON-encoded arguments, which is "_service_stub_args" unless setRpcParameterKey changes it.
 * The factory advertises the single feature "RPCParameterParser" and declares no feature orders.
 */
package com.alibaba.citrus.extension.rpc.integration;

import com.alibaba.citrus.extension.rpc.integration.impl.RPCParameterParserImpl;
import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.RequestContextInfo;
import com.alibaba.citrus.service.requestcontext.support.AbstractRequestContextFactory;

import org.springframework.beans.factory.InitializingBean;

/**
 * 集成webx对request的统一解析和注入，使request里json格式的多参数能够统一注入到对象内部
 * 
 */
public class RPCParameterParserFactory extends AbstractRequestContextFactory<RPCParameterParser> implements InitializingBean{

    //请求中参数的参数名
    private String rpcParameterKey = "_service_stub_args";

    @Override
    public RPCParameterParser getRequestContextWrapper(RequestContext wrappedContext) {
        
        // A new wrapper is built for each call, and the key is read at that moment, so a later
        // setter call affects only requests wrapped afterwards.
        return new RPCParameterParserImpl(wrappedContext,rpcParameterKey);
    }

    @Override
    public String[] getFeatures() {
        return new String[] { "RPCParameterParser" };
    }

    @Override
    public RequestContextInfo.FeatureOrder[] featureOrders() {
        // Returns null, so no ordering against other features is declared.
        return null;
    }

    @Override
    public void init() throws Exception {
    }

    /**
     * 设置保存json格式的多个参数的parameter name
     */
    public void setRpcParameterKey(String rpcParameterKey) {
        this.rpcParameterKey = rpcParameterKey;
    }

}
